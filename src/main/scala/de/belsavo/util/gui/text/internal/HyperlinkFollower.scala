/*
 * Turns a click in the editor's HTML pane into opening the link under the pointer. The click point
 * is mapped to a document position, and the anchor attributes of the character element there give
 * the href. A href that parses as a URI goes to the browse function, which by default uses the
 * desktop browser.
 */
package de.belsavo.util.gui.text.internal

import java.awt.Desktop
import java.awt.event.{ MouseAdapter, MouseEvent }
import java.net.URI
import javax.swing.text.AttributeSet
import javax.swing.text.html.{ HTML, HTMLDocument }

import scala.util.Try

/**
 * Opens the address of a link that is clicked in the editor.
 */
class HyperlinkFollower(editor: JSyndrome, browse: URI => Unit) extends MouseAdapter {

  def this(editor: JSyndrome) = this(editor, HyperlinkFollower.browseWithDesktop)

  override def mouseClicked(event: MouseEvent): Unit = {
    val pane = editor.getInternalJEditorPane
    pane.getDocument match {
      case document: HTMLDocument =>
        val attributes = document.getCharacterElement(pane.viewToModel(event.getPoint)).getAttributes
        attributes.getAttribute(HTML.Tag.A) match {
          case link: AttributeSet =>
            // A missing href, or one that is not a valid URI, is dropped without any message.
            scala.Option(link.getAttribute(HTML.Attribute.HREF)).flatMap(href => Try(new URI(href.toString)).toOption).foreach(browse)
          case _ =>
        }
      case _ =>
    }
  }
}

object HyperlinkFollower {

  /**
   * Opens the address in the browser, where java.awt.Desktop can browse.
   */
  val browseWithDesktop: URI => Unit = address =>
    // Where the desktop cannot browse, the address is ignored.
    if (Desktop.isDesktopSupported && Desktop.getDesktop.isSupported(Desktop.Action.BROWSE)) Desktop.getDesktop.browse(address)
}
