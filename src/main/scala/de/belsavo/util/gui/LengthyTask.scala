package de.belsavo.util.gui

import java.awt.Cursor
import java.awt.event.{ KeyAdapter, KeyEvent, MouseAdapter }
import javax.swing.RootPaneContainer

/**
 * Feedback for a task that takes a while: the glass pane blocks the input, a cursor shows the wait.
 */
object LengthyTask {

  /**
   * Shows the glass pane, which then takes every mouse and key event of the window.
   */
  def showGlassPane(container: RootPaneContainer): Unit = {
    val glassPane = container.getGlassPane
    // A mouse listener makes the glass pane take the mouse events; added once per glass pane.
    if (glassPane.getMouseListeners.isEmpty) {
      glassPane.addMouseListener(new MouseAdapter {})
      // Consumed key events reach no key binding, so neither the default button nor a mnemonic fires.
      glassPane.addKeyListener(new KeyAdapter {
        override def keyPressed(e: KeyEvent): Unit = e.consume()
        override def keyReleased(e: KeyEvent): Unit = e.consume()
        override def keyTyped(e: KeyEvent): Unit = e.consume()
      })
    }
    glassPane.setVisible(true)
    glassPane.requestFocusInWindow()
  }

  def setWaitCursor(container: RootPaneContainer): Unit =
    container.getGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR))

  /**
   * Restores the default cursor and hides the glass pane, so the window takes input again.
   */
  def setDefaultCursor(container: RootPaneContainer): Unit = {
    val glassPane = container.getGlassPane
    glassPane.setCursor(Cursor.getDefaultCursor)
    glassPane.setVisible(false)
  }
}
