package de.belsavo.util.gui.text.internal.overlay

import javax.swing.SwingUtilities

import de.belsavo.util.gui.text.ConcurrentChangeListener
import de.belsavo.util.gui.text.internal.{ Access, JSyndrome }
import de.belsavo.util.gui.text.internal.toolbar.ToolbarController

/**
 * Listens to the embedded twin and carries its changes into the overlay, on the event dispatch
 * thread: new content goes in without the focus and keeping the overlay's caret, and an overlay
 * that had the focus gets it back; new access goes in too,
 * and closing the twin closes the overlay's environment.
 */
class ConcurrentUpdater(overlay: JSyndrome, environment: OverlayEnvironment, toolbar: ToolbarController)
    extends ConcurrentChangeListener {

  private def onEventDispatchThread(update: => Unit): Unit =
    if (SwingUtilities.isEventDispatchThread) update
    else SwingUtilities.invokeLater(new Runnable { def run() = update })

  override def contentChanged(content: String): Unit = onEventDispatchThread {
    val caret = overlay.caretPosition()
    val hadFocus = overlay.getInternalJEditorPane.isFocusOwner
    overlay.setContentWithoutFocus(content)
    overlay.restoreCaret(math.min(caret, overlay.getInternalJEditorPane.getDocument.getLength))
    if (hadFocus) overlay.restoreFocus()
    toolbar.updatePlacement()
  }

  override def accessChanged(access: Access): Unit = onEventDispatchThread(overlay.setAccess(access))

  override def internalFrameClosing(): Unit = onEventDispatchThread(environment.uninstall())
}
