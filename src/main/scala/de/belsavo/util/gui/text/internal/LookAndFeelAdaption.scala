package de.belsavo.util.gui.text.internal

import java.awt.Color
import javax.swing.{ BorderFactory, UIManager }
import javax.swing.border.Border

import de.belsavo.util.functional.Option
import de.belsavo.util.gui.text.ColorConfig

object LookAndFeelAdaption {

  /**
   * @return the border around the editor for that appearance, if any: an embedded editor keeps
   *         the look and feel's border, an overlay is framed in its selection colour
   */
  def borderAroundEditor(appearance: Appearance, colors: ColorConfig): Option[Border] = appearance match {
    case Appearance.EMBEDDED => Option.none[Border]
    case Appearance.OVERLAY => Option.some(BorderFactory.createLineBorder(
      scala.Option(UIManager.getColor("textHighlight")).getOrElse(Color.BLUE), 2))
  }
}
