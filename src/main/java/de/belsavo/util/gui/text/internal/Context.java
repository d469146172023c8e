package de.belsavo.util.gui.text.internal;

/**
 * Where an editor is shown: in a panel or in a table cell.
 */
public enum Context {
	PANEL, TABLE
}
