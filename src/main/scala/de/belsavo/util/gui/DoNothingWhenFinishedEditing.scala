package de.belsavo.util.gui

import de.belsavo.util._, functional._

/**
 * A finish editing strategy which accepts the new value, but doesn't have any other
 * effect.
 */
case class DoNothingWhenFinishedEditing[A]() extends FinishEditingStrategy[A] {
    /**
     * Always accepts the value unchanged.
     */
    def writeBack(newValue: A)                 : Option[A] = Option.some(newValue)
    /**
     * Has nothing to revert, so the delegate is ignored.
     */
    def undo     (delegate: ComponentDelegate[A]): Unit      = ()
}
