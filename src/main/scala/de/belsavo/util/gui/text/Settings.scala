package de.belsavo.util.gui.text

/**
 * The settings of the program that shows an editor; handed in by the caller.
 */
trait Settings {

  /**
   * @return whether the editor opens in a window of its own
   */
  def opensInNewWindow(): Boolean
}
