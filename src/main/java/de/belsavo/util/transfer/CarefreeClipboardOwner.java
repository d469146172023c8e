package de.belsavo.util.transfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

/**
 * Owns clipboard contents without needing anything when it loses them.
 */
public enum CarefreeClipboardOwner implements ClipboardOwner {

	INSTANCE;

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// nothing to release
	}
}
