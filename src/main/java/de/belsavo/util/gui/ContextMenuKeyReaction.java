package de.belsavo.util.gui;

import de.belsavo.util.InvalidAssumptionException;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;

final public class ContextMenuKeyReaction extends AbstractAction {

	/**
	 * A private object key cannot collide with any string-keyed entry in the action map.
	 */
	private static final Object ACTION_KEY = new Object();

	private final JEditorPane editor;

	private ContextMenuKeyReaction(JEditorPane editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent evt) {
		// Opens the editor's popup menu at the caret's magic position, given in editor
		// coordinates. Before any vertical move or click has set it, the caret's own place is used.
		Point loc = editor.getCaret().getMagicCaretPosition();
		if (loc == null) {
			try {
				loc = editor.modelToView(editor.getCaretPosition()).getLocation();
			} catch (BadLocationException exc) {
				throw new InvalidAssumptionException("the caret is always inside the document", exc);
			}
		}
		editor.getComponentPopupMenu().show(editor, loc.x, loc.y);
	}

	/**
	 * Binds in the editor's WHEN_FOCUSED input map, so the key only works while the editor has
	 * focus.
	 */
	public static void installOn(final JEditorPane editor) {
		editor.getActionMap().put(ACTION_KEY, new ContextMenuKeyReaction(editor));
		editor.getInputMap().put(KeyStroke.getKeyStroke("CONTEXT_MENU"), ACTION_KEY);
	}

	public static void uninstallFrom(final JEditorPane editor) {
		editor.getInputMap().remove(KeyStroke.getKeyStroke("CONTEXT_MENU"));
		editor.getActionMap().remove(ACTION_KEY);
	}

}
