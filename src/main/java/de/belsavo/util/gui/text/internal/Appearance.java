package de.belsavo.util.gui.text.internal;

/**
 * How an editor is shown: embedded in its surroundings, or as an overlay over its embedded twin.
 */
public enum Appearance {
	EMBEDDED, OVERLAY
}
