package de.belsavo.util

import java.awt.Color

object HtmlUtils {

  /**
   * @return the colour as an HTML colour value, such as #ff8000
   */
  def colorString(color: Color): String = f"#${color.getRed}%02x${color.getGreen}%02x${color.getBlue}%02x"
}
