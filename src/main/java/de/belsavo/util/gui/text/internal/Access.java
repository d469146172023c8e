package de.belsavo.util.gui.text.internal;

/**
 * Access rights to an editor's content; READ is below WRITE.
 */
public enum Access {
	READ, WRITE
}
