package de.belsavo.util

import java.awt.Color
import java.io.StringReader
import javax.swing.text.html.HTMLEditorKit

object HtmlUtils {

  /**
   * @return the colour as an HTML colour value, such as #ff8000
   */
  def colorString(color: Color): String = f"#${color.getRed}%02x${color.getGreen}%02x${color.getBlue}%02x"

  /**
   * @return the text of an HTML fragment as Swing lays it out: white space collapsed, a line for
   *         each paragraph, trimmed
   */
  def plainTextFrom(html: String): String = {
    val kit = new HTMLEditorKit
    val document = kit.createDefaultDocument()
    kit.read(new StringReader(html), document, 0)
    document.getText(0, document.getLength).trim
  }
}
