package de.belsavo.util.gui

/**
 * Reverts the edited component when editing finishes.
 */
trait UndoStrategy[T] {
  def undo(delegate: ComponentDelegate[T]): Unit
}
