package de.belsavo.util.gui.text.internal.overlay

/**
 * Where an overlay editor is shown over its embedded twin; handed in by the caller.
 */
trait OverlayEnvironment {
  def embeddedTwin(): Twin

  /**
   * Closes the overlay.
   */
  def uninstall(): Unit
}
