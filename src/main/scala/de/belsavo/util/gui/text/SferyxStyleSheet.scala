package de.belsavo.util.gui.text

import javax.swing.text.html.HTMLEditorKit

import sferyx.administration.editors.HTMLEditor

/**
 * The library's text style for HTML editors.
 */
object SferyxStyleSheet {

  private val rules = Seq("body { font-family: SansSerif; font-size: 12pt }")

  /**
   * Puts the library's text style into the editor's HTML style sheet.
   */
  def installOn(editor: HTMLEditor): Unit = editor.getInternalJEditorPane.getEditorKit match {
    case kit: HTMLEditorKit => rules.foreach(kit.getStyleSheet.addRule)
    case _ =>
  }
}
