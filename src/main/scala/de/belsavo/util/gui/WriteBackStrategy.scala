package de.belsavo.util.gui

import de.belsavo.util.functional.Option

/**
 * Decides what becomes of a value when editing finishes: the value to keep, or none.
 */
trait WriteBackStrategy[T] {
  def writeBack(newValue: T): Option[T]
}
