/*
 * Shows plain text as read-only HTML in a borderless editor pane that fills the panel. setText
 * escapes each line and ends it with a break. setBodyHTML wraps a body fragment in a page whose
 * background copies the panel's.
 */
package de.belsavo.util.gui

import org.apache.commons.lang3.StringEscapeUtils
import java.awt.{ Color, BorderLayout }

import de.belsavo.init
import de.belsavo.util.HtmlUtils
import javax.swing.{ JPanel, JEditorPane }

class HTMLLabel(initialText : String = "") extends JPanel {
  setLayout(new BorderLayout)

  private lazy val editor = {
    init(new JEditorPane("text/html", ""))(editor => {
      editor.setEditable(false)
      editor.setBorder(null)
    })
  }

  /**
   * The constructor's setText call reads this first, so the page keeps the background colour the
   * panel had at construction time.
   */
  private lazy val bgColor = new Color(getBackground.getRGB)

  add(editor, BorderLayout.CENTER)

  setText(initialText)

  def setText(plain : String) {
    setBodyHTML(asHTML(plain))
  }

  /**
   * Lines are escaped before the break is added, so "a\n<b>" becomes "a<br>\n&lt;b&gt;<br>".
   * Trailing empty lines are dropped by split.
   */
  private def asHTML(plain : String) : String = plain.split("\n")
    .map(StringEscapeUtils.escapeHtml3)
    .map(toParagraph)
    .mkString("\n")

  private def toParagraph(html : String) : String =
    html + "<br>"

  def setBodyHTML(html : String) {
    editor.setText("<html><body bgcolor=\"" + HtmlUtils.colorString(bgColor) + "\">" + html + "</body></html>")
    editor.setCaretPosition(0)
  }

}
