package de.belsavo.util.gui.text.internal

/**
 * The table that an editor in a TABLE context works in; handed in by the caller.
 */
trait TableEnvironment
