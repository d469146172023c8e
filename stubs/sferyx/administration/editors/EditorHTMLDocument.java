/*
 * Stand-in for the document class of the Sferyx HTML editor, a commercial component that no
 * registry serves. It is not Sferyx's class: it is Swing's HTMLDocument with fireChangedUpdate made
 * public, as de.belsavo.util.gui.text.internal.JSyndrome calls it. Not in the library's jar.
 */
package sferyx.administration.editors;

import javax.swing.event.DocumentEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class EditorHTMLDocument extends HTMLDocument {

	private static final long serialVersionUID = 1L;

	public EditorHTMLDocument(StyleSheet styles) {
		super(styles);
	}

	@Override
	public void fireChangedUpdate(DocumentEvent event) {
		super.fireChangedUpdate(event);
	}
}
