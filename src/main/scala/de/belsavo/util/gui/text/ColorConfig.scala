package de.belsavo.util.gui.text

/**
 * The colours of the program that shows an editor; handed in by the caller.
 */
trait ColorConfig
