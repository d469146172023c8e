/*
 * Stand-in for the Sferyx HTML editor, a commercial component that no registry serves. It is not
 * Sferyx's class: it has only the members that this library calls, and hands the editing on to
 * Swing's JEditorPane with an HTMLEditorKit. Not in the library's jar.
 */
package sferyx.administration.editors;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoManager;

import sferyx.administration.search.SearchDialog;
import sferyx.administration.searchreplace.ReplaceDialog;

public class HTMLEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String[][] KEY_STROKES = { { "ctrl B", "font-bold" }, { "ctrl I", "font-italic" },
			{ "ctrl U", "font-underline" } };

	/** An editor kit with a style sheet of its own, so rules added to it stay in this editor. */
	private static final class Kit extends HTMLEditorKit {
		private static final long serialVersionUID = 1L;
		private final StyleSheet styles = new StyleSheet();

		Kit() {
			styles.addStyleSheet(super.getStyleSheet());
		}

		@Override
		public StyleSheet getStyleSheet() {
			return styles;
		}

		@Override
		public Document createDefaultDocument() {
			// The pane honours its font and colour (HONOR_DISPLAY_PROPERTIES), but Swing would also
			// rebase relative sizes such as <font size="5"> on the font; they keep HTML's own sizes.
			final StyleSheet documentStyles = new StyleSheet() {
				private static final long serialVersionUID = 1L;

				@Override
				public void addRule(String rule) {
					if (!rule.startsWith("BASE_SIZE ")) {
						super.addRule(rule);
					}
				}
			};
			documentStyles.addStyleSheet(styles);
			final EditorHTMLDocument document = new EditorHTMLDocument(documentStyles);
			document.setParser(getParser());
			document.setAsynchronousLoadPriority(-1);
			return document;
		}
	}

	/** Wraps lines at the width of the scroll pane while word wrap is on. */
	private final class Pane extends JEditorPane {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return wordWrap;
		}
	}

	private final HTMLEditorKit kit = new Kit();
	private final JEditorPane pane = new Pane();
	private final UndoManager undoManager = new UndoManager();
	private boolean wordWrap = true;

	protected SearchDialog searchDialog;
	protected ReplaceDialog replaceDialog;

	protected final JButton fontBoldButton = button("fontBoldButton", "Bold", new StyledEditorKit.BoldAction());
	protected final JButton fontItalicButton = button("fontItalicButton", "Italic", new StyledEditorKit.ItalicAction());
	protected final JButton fontUnderlineButton = button("fontUnderlineButton", "Underline", new StyledEditorKit.UnderlineAction());
	protected final JButton fontSizeButton = button("fontSizeButton", "Font size", new StyledEditorKit.FontSizeAction("font-size-16", 16));
	protected final JButton fontBackgroundButton = button("fontBackgroundButton", "Background", null);
	protected final JButton cutButton = button("cutButton", "Cut", new DefaultEditorKit.CutAction());
	protected final JButton copyButton = button("copyButton", "Copy", new DefaultEditorKit.CopyAction());
	protected final JButton pasteButton = button("pasteButton", "Paste", new DefaultEditorKit.PasteAction());
	protected final JButton copyFormattingButton = button("copyFormattingButton", "Copy formatting", null);
	protected final JButton undoButton = button("undoButton", "Undo", null);
	protected final JButton redoButton = button("redoButton", "Redo", null);
	protected final JButton alignLeftButton = button("alignLeftButton", "Align left",
			new StyledEditorKit.AlignmentAction("left-justify", StyleConstants.ALIGN_LEFT));
	protected final JButton alignRightButton = button("alignRightButton", "Align right",
			new StyledEditorKit.AlignmentAction("right-justify", StyleConstants.ALIGN_RIGHT));
	protected final JButton increaseIndentButton = button("increaseIndentButton", "Increase indent", null);
	protected final JButton decreaseIndentButton = button("decreaseIndentButton", "Decrease indent", null);
	protected final JButton unorderedListButton = button("unorderedListButton", "Bullets",
			new HTMLEditorKit.InsertHTMLTextAction("bullets", "<ul><li></li></ul>", HTML.Tag.BODY, HTML.Tag.UL));
	protected final JButton orderedListButton = button("orderedListButton", "Numbering",
			new HTMLEditorKit.InsertHTMLTextAction("numbering", "<ol><li></li></ol>", HTML.Tag.BODY, HTML.Tag.OL));
	protected final JButton insertTableButton = button("insertTableButton", "Insert table",
			new HTMLEditorKit.InsertHTMLTextAction("table", "<table border=\"1\"><tr><td></td></tr></table>", HTML.Tag.BODY, HTML.Tag.TABLE));
	protected final JButton insertTableRowButton = button("insertTableRowButton", "Insert row", null);
	protected final JButton insertTableColumnButton = button("insertTableColumnButton", "Insert column", null);
	protected final JButton deleteTableCellsButton = button("deleteTableCellsButton", "Delete cells", null);
	protected final JButton mergeTableCellButton = button("mergeTableCellButton", "Merge cells", null);
	protected final JButton splitTableCellButton = button("splitTableCellButton", "Split cell", null);
	protected final JButton tablePropertiesButton = button("tablePropertiesButton", "Table properties", null);
	protected final JButton tableCellPropertiesButton = button("tableCellPropertiesButton", "Cell properties", null);
	protected final JButton insertImageButton = button("insertImageButton", "Insert image", null);
	protected final JButton spellCheckerButton = button("spellCheckerButton", "Spelling", null);
	protected final JButton findTextButton = button("findTextButton", "Find", null);
	protected final JButton replaceTextButton = button("replaceTextButton", "Replace", null);

	private final JButton[] buttons = { fontBoldButton, fontItalicButton, fontUnderlineButton, fontSizeButton,
			fontBackgroundButton, cutButton, copyButton, pasteButton, copyFormattingButton, undoButton, redoButton,
			alignLeftButton, alignRightButton, increaseIndentButton, decreaseIndentButton, unorderedListButton,
			orderedListButton, insertTableButton, insertTableRowButton, insertTableColumnButton, deleteTableCellsButton,
			mergeTableCellButton, splitTableCellButton, tablePropertiesButton, tableCellPropertiesButton,
			insertImageButton, spellCheckerButton, findTextButton, replaceTextButton };

	/**
	 * The six flags choose the bars and views of the real editor; the stand-in shows only the
	 * editing pane in a scroll pane, whatever they say.
	 */
	public HTMLEditor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
		super(new BorderLayout());
		pane.setEditorKit(kit);
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		pane.getDocument().addUndoableEditListener(undoManager);
		final JScrollPane scrollPane = new JScrollPane(pane);
		// Not opaque, so that the editor panel still paints itself (paintComponent) behind it, as
		// it does around the bars of the real editor.
		scrollPane.setOpaque(false);
		add(scrollPane, BorderLayout.CENTER);
		undoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (undoManager.canUndo()) {
					undoManager.undo();
				}
			}
		});
		redoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (undoManager.canRedo()) {
					undoManager.redo();
				}
			}
		});
	}

	/** A disabled editor takes no input: its editing pane is editable only while it is enabled. */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		pane.setEditable(enabled);
	}

	/** A button that runs the action on the editing pane. */
	private JButton button(String name, String label, final Action action) {
		final JButton button = new JButton(label);
		button.setName(name);
		button.setToolTipText(label);
		button.setFocusable(false);
		if (action != null) {
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					action.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
				}
			});
		}
		return button;
	}

	public JEditorPane getInternalJEditorPane() {
		return pane;
	}

	public void setContent(String html) {
		pane.setText(html);
		undoManager.discardAllEdits();
	}

	public String getContent() {
		return pane.getText();
	}

	public String getSelectedHTMLContent() {
		final StringWriter html = new StringWriter();
		try {
			kit.write(html, pane.getDocument(), pane.getSelectionStart(), pane.getSelectionEnd() - pane.getSelectionStart());
		} catch (IOException | BadLocationException exc) {
			throw new IllegalStateException(exc);
		}
		return html.toString();
	}

	public void cutFormattedTextToClipboard() {
		pane.cut();
	}

	public void copyFormattedTextToClipboard() {
		pane.copy();
	}

	/** Binds the formatting keys (Ctrl+B, Ctrl+I, Ctrl+U) on the editing pane. */
	public void initKeyStrokes() {
		for (String[] keyStroke : KEY_STROKES) {
			pane.getInputMap().put(KeyStroke.getKeyStroke(keyStroke[0]), keyStroke[1]);
		}
	}

	public void removeKeyStrokes() {
		for (String[] keyStroke : KEY_STROKES) {
			pane.getInputMap().remove(KeyStroke.getKeyStroke(keyStroke[0]));
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		initKeyStrokes();
	}

	@Override
	public void removeNotify() {
		removeKeyStrokes();
		super.removeNotify();
	}

	/**
	 * Reads button labels from a properties resource: each key is a button's name, each value its
	 * label and tool tip.
	 */
	public void loadInterfaceLanguageFile(String resource) {
		final Properties labels = new Properties();
		try (InputStream in = HTMLEditor.class.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalArgumentException("no interface language file " + resource);
			}
			labels.load(in);
		} catch (IOException exc) {
			throw new IllegalArgumentException("unreadable interface language file " + resource, exc);
		}
		for (JButton button : buttons) {
			final String label = labels.getProperty(button.getName());
			if (label != null) {
				button.setText(label);
				button.setToolTipText(label);
			}
		}
	}

	public void setWordWrapMode(boolean wordWrap) {
		this.wordWrap = wordWrap;
		pane.revalidate();
	}

	/** The stand-in has no spell checker, source editor, preview, rulers or image loading of its own. */
	public void setAsYouTypeSpellcheckingEnabled(boolean enabled) {
	}

	public void setDisableSpellcheckerDialog(boolean disabled) {
	}

	public void setSourceEditorVisible(boolean visible) {
	}

	public void setPreviewVisible(boolean visible) {
	}

	public void setShowRulers(boolean show) {
	}

	public void setDisableImageCaching(boolean disabled) {
	}

	public void setLoadDocumentImagesInASeparateThread(boolean separateThread) {
	}

	public void setXMLMode(boolean xmlMode) {
	}

	/** Whether the Tab key moves the focus instead of inserting a tab. */
	public void setTransferFocusOnTAB(boolean transfer) {
		pane.setFocusTraversalKeysEnabled(transfer);
	}

	/** Pasted plain text is always inserted as plain text here. */
	public void setTreatAlwaysPastedPlainTextAsPlain(boolean plain) {
	}
}
