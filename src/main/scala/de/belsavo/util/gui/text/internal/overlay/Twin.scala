/*
 * Declares what the overlay code reads from an editor and does to it: its content, access,
 * context, colours, settings and change listeners, and its focus and caret.
 */
package de.belsavo.util.gui.text.internal.overlay

import de.belsavo.util.functional.Option
import de.belsavo.util.gui.text.{ ColorConfig, ConcurrentChangeSupport, Settings }
import de.belsavo.util.gui.text.internal.{ Access, Context, TableEnvironment }

/**
 * An editor that an overlay mirrors, or the overlay itself.
 */
trait Twin {
  def getContent(): String

  def setContentWithoutFocus(content: String): Unit

  def changeSupport(): ConcurrentChangeSupport

  def getAccess(): Access

  def getContext(): Context

  def tableEnvironment(): Option[TableEnvironment]

  def colors(): ColorConfig

  def settings(): Settings

  def requestDefaultFocusInWindow(): Unit

  def restoreFocus(): Unit

  /**
   * ConcurrentUpdater passes a position clamped to the document length.
   */
  def restoreCaret(position: Int): Unit

  def caretPosition(): Int
}
