package de.belsavo.util.gui

/**
 * Stands for the component that edits a value of type T; handed in by the caller.
 */
trait ComponentDelegate[T]
