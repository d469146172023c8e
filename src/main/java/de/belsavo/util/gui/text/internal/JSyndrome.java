/*
 * Rich-text editor component built on HTMLEditor that runs either embedded in a panel or table, or
 * as an overlay that mirrors an embedded twin. Both public constructors delegate to the private
 * one, which creates the toolbar and context menu and then configures appearance; each public
 * constructor then sets the context. Access, context and table environment live in fields and are
 * pushed to the toolbar and context menu. Content and access changes are announced through
 * changeSupport. uninstall tears down the focus policy, overlay environment, toolbar and menu, and
 * nulls the toolbar and menu fields.
 */
package de.belsavo.util.gui.text.internal;

import de.belsavo.util.HTMLCleaner;
import de.belsavo.util.HtmlUtils;
import de.belsavo.util.Precondition;
import de.belsavo.util.UserLanguage;
import de.belsavo.util.functional.BasicSideEffect;
import de.belsavo.util.functional.Option;
import de.belsavo.util.gui.ForwardingFocusTraversalPolicyWithDefault;
import de.belsavo.util.gui.text.ColorConfig;
import de.belsavo.util.gui.text.ConcurrentChangeSupport;
import de.belsavo.util.gui.text.Settings;
import de.belsavo.util.gui.text.SferyxStyleSheet;
import de.belsavo.util.gui.text.internal.context.ContextMenuController;
import de.belsavo.util.gui.text.internal.overlay.AccessRightsLossGuard;
import de.belsavo.util.gui.text.internal.overlay.ConcurrentUpdater;
import de.belsavo.util.gui.text.internal.overlay.OverlayEnvironment;
import de.belsavo.util.gui.text.internal.overlay.Twin;
import de.belsavo.util.gui.text.internal.toolbar.ToolbarController;
import de.belsavo.util.gui.text.internal.toolbar.ToolbarFactory;
import de.belsavo.util.transfer.CarefreeClipboardOwner;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;

import sferyx.administration.editors.EditorHTMLDocument;
import sferyx.administration.editors.HTMLEditor;
import sferyx.administration.search.SearchDialog;
import sferyx.administration.searchreplace.ReplaceDialog;

@SuppressWarnings("serial")
public final class JSyndrome extends HTMLEditor implements Twin {

    /**
     * Action command bound to releasing Ctrl+Shift+F7, registered only when the system property
     * inspectHTML parses as true.
     */
    public static final String INSPECT_COMMAND = "inspect HTML source";

    /**
     * Receives content changes, access changes and frame closing; overlays of this editor register
     * their updater on it through changeSupport().
     */
    private final ConcurrentChangeSupport changeSupport = new ConcurrentChangeSupport();
    private final ColorConfig colors;
    private final Settings settings;
    /**
     * Some only when built by the overlay constructor; uninstall also uninstalls it.
     */
    private final Option<OverlayEnvironment> overlayEnvironment;
    /**
     * Not final because uninstall sets it to null; paintComponent and setAccess check for that.
     */
    private ToolbarController toolbar;
    private ContextMenuController contextMenu;
    /**
     * Must be some whenever the context is TABLE, as setContext enforces.
     */
    private Option<TableEnvironment> tableEnvironment = Option.none();
    /**
     * Stays READ until setAccess is called; the embedded constructor never calls it.
     */
    private Access currentAccess = Access.READ;
    private Context currentContext = Context.PANEL;

    public JSyndrome(
            ColorConfig colors,
            Settings settings,
            ToolbarFactory<?> factory,
            Context context,
            Option<TableEnvironment> tableEnvironment) {
        this(colors, settings, factory, Option.none(), Appearance.EMBEDDED);
        // Runs after delegation, so the toolbar and context menu it updates already exist.
        setContext(context, tableEnvironment);
    }

    public JSyndrome(
            ColorConfig colors,
            Settings settings,
            ToolbarFactory<?> factory,
            OverlayEnvironment overlayEnvironment) {
        this(colors, settings, factory, Option.some(overlayEnvironment), Appearance.OVERLAY);
        // State is copied from the twin in this order: access, then context, then content.
        Twin twin = overlayEnvironment.embeddedTwin();
        setAccess(twin.getAccess());
        setContext(twin.getContext(), twin.tableEnvironment());
        // Fires contentChanged before the guard below is added, so the guard never sees the
        // initial copy.
        setContent(twin.getContent());
        // Registers on the twin's change support, not on this editor's, an updater that holds this
        // editor, the overlay environment and the toolbar.
        twin.changeSupport().addListener(new ConcurrentUpdater(this, overlayEnvironment, toolbar));
        changeSupport.addListener(new AccessRightsLossGuard(this));
    }


    private JSyndrome(
            ColorConfig colors,
            Settings settings,
            ToolbarFactory<?> factory,
            Option<OverlayEnvironment> overlayEnvironment,
            Appearance appearance) {
        super(false, false, true, false, false, false);
        this.colors = colors;
        this.settings = settings;
        this.overlayEnvironment = overlayEnvironment;
        // For any other user language no interface language file is loaded here.
        if (UserLanguage.is(UserLanguage.GERMAN))
            loadInterfaceLanguageFile("/i18n/editor-german.properties");
        // Both must exist before configure, because setAppearance calls them without a null check.
        this.toolbar = factory.createToolbar(this);
        this.contextMenu = ContextMenuController.forEditor(this).install();
        configure(appearance);
    }


    private void configure(Appearance appearance) {
        setAppearance(appearance);
        // A border is applied only when one is produced; it goes on the scroll pane two levels
        // above the internal pane, which is its viewport's parent.
        LookAndFeelAdaption.borderAroundEditor(appearance, colors).evoke(new BasicSideEffect<Border>() {
            @Override protected void occur(Border border) {
                ((JScrollPane) internalEditorPane().getParent().getParent()).setBorder(border);
            }
        });
        setDisableImageCaching(true);
        setAsYouTypeSpellcheckingEnabled(false);
        setTransferFocusOnTAB(false);
        setXMLMode(true);
        setWordWrapMode(true);
        setTreatAlwaysPastedPlainTextAsPlain(false);
        // Images are loaded on the calling thread rather than in a separate one.
        setLoadDocumentImagesInASeparateThread(false);
        setShowRulers(false);
        setDisableSpellcheckerDialog(true);
        internalEditorPane().setCaretColor(Color.BLACK);
        SferyxStyleSheet.installOn(this);
        internalEditorPane().addMouseListener(new HyperlinkFollower(this));
        // parseBoolean ignores case, so "TRUE" enables the shortcut; a missing property falls back
        // to "false".
        if (Boolean.parseBoolean(System.getProperty("inspectHTML", "false"))) {
            // The final true makes the stroke fire on key release, and only while the internal
            // pane has focus.
            getInternalJEditorPane().registerKeyboardAction(
                    inspectHTMLSource(),
                    INSPECT_COMMAND,
                    KeyStroke.getKeyStroke(
                            KeyEvent.VK_F7,
                            KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK,
                            true),
                    JComponent.WHEN_FOCUSED);
        }
    }


    /**
     * Updates the toolbar placement whenever the editor is painted.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // After uninstall the toolbar is null, so painting then skips placement instead of
        // failing.
        if (toolbar != null)
            toolbar.updatePlacement();
    }

    public void internalFrameClosing() {
        // Listeners are told about closing before the toolbar and menu are torn down.
        changeSupport.internalFrameClosing();
        uninstall();
    }

    public void uninstall() {
        uninstallFocusTraversalPolicy();
        // The overlay environment is uninstalled on every call, but the toolbar and menu only
        // once, since their fields are nulled.
        if (overlayEnvironment.isSome())
            overlayEnvironment.some().uninstall();
        if (toolbar != null) {
            toolbar.uninstall();
            toolbar = null;
        }
        if (contextMenu != null) {
            contextMenu.uninstall();
            contextMenu = null;
        }
        this.removeNotify();
    }

    private void uninstallFocusTraversalPolicy() {
        Window containingWindow = SwingUtilities.windowForComponent(this);
        // The window is null when the editor is not in one; any focus policy other than the
        // forwarding one is left untouched.
        if (containingWindow != null
                && containingWindow.getFocusTraversalPolicy() instanceof ForwardingFocusTraversalPolicyWithDefault) {
        ((ForwardingFocusTraversalPolicyWithDefault) containingWindow.getFocusTraversalPolicy()).uninstall();
        }
    }

    @Override
    public ConcurrentChangeSupport changeSupport() {
        return changeSupport;
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        EditorHTMLDocument doc = (EditorHTMLDocument) internalEditorPane().getDocument();
        // An empty CHANGE event at offset 0 tells document listeners that the whole content was
        // replaced.
        doc.fireChangedUpdate(doc.new DefaultDocumentEvent(0, 0, DocumentEvent.EventType.CHANGE));
        // Passes the string as given, not as re-read from the document.
        changeSupport.contentChanged(content);
    }

    @Override
    public void setContentWithoutFocus(final String content) {
        // Lets a twin push content without the internal pane grabbing focus.
        doWithoutFocus(new Runnable() {
            @Override
            public void run() {
                setContent(content);
            }
        });
    }

    private void doWithoutFocus(Runnable task) {
        // Restoring the saved flag in finally keeps the pane focusable even if the task throws.
        boolean focusable = internalEditorPane().isFocusable();
        internalEditorPane().setFocusable(false);
        try {
            task.run();
        } finally {
            internalEditorPane().setFocusable(focusable);
        }
        // The caret stays visible only if the pane already holds focus.
        if (!internalEditorPane().hasFocus())
            internalEditorPane().getCaret().setVisible(false);
    }

    public String getPlainText() {
        return HtmlUtils.plainTextFrom(getContent());
    }

    @Override
    public void initKeyStrokes() {
        // keymap may be null at this time
        if (internalEditorPane().getKeymap() != null)
            super.initKeyStrokes();
    }

    @Override
    public void removeKeyStrokes() {
        // keymap may be null at this time
        if (internalEditorPane().getKeymap() != null)
            super.removeKeyStrokes();
    }

    public void showFindDialog() {
        // searchDialog is an inherited field; any earlier dialog is disposed first, so at most one
        // stays alive per editor.
        disposeIfNotNull(searchDialog);
        Window parent = SwingUtilities.windowForComponent(this);
        // The owner is the containing dialog or frame; with any other window, or none, a dialog
        // with a null frame owner is created.
        if (parent instanceof Dialog)
            searchDialog = new SearchDialog((Dialog) parent, true);
        else if (parent instanceof Frame)
            searchDialog = new SearchDialog((Frame) parent, true);
        else
            searchDialog = new SearchDialog((Frame) null, true);
        searchDialog.setTargetTextComponent(internalEditorPane());
        showModalInApplication(searchDialog);
    }

    public void showReplaceDialog() {
        // Same owner choice and disposal as showFindDialog, using the inherited replaceDialog
        // field.
        disposeIfNotNull(replaceDialog);
        Window parent = SwingUtilities.windowForComponent(this);
        if (parent instanceof Dialog)
            replaceDialog = new ReplaceDialog((Dialog) parent, true);
        else if (parent instanceof Frame)
            replaceDialog = new ReplaceDialog((Frame) parent, true);
        else
            replaceDialog = new ReplaceDialog((Frame) null, true);
        replaceDialog.setTargetTextComponent(internalEditorPane());
        showModalInApplication(replaceDialog);
    }

    private static void disposeIfNotNull(JDialog dialog) {
        if (dialog != null)
            dialog.dispose();
    }

    private static void showModalInApplication(final JDialog dialog) {
        // APPLICATION_MODAL blocks input to all windows of the application while the dialog is
        // open.
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // setVisible on a modal dialog blocks, so deferring it lets the calling method return
        // first.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                dialog.setVisible(true);
            }
        });
    }

    @Override
    public Access getAccess() {
        return currentAccess;
    }

    public void setAccess(Access newAccess) {
        // The editor is enabled only for WRITE.
        setEnabled(newAccess == Access.WRITE);
        Access oldAccess = currentAccess;
        currentAccess = newAccess;
        if (toolbar != null)
            toolbar.setAccess(newAccess);
        if (contextMenu != null)
            contextMenu.setAccess(newAccess);
        // READ always hides the caret; WRITE shows it only when the internal pane has focus.
        if (newAccess == Access.READ)
            internalEditorPane().getCaret().setVisible(false);
        else if (internalEditorPane().hasFocus())
            internalEditorPane().getCaret().setVisible(true);
        // The toolbar and menu are updated on every call, but listeners hear only real changes,
        // e.g. READ to WRITE and not WRITE to WRITE.
        if (oldAccess != newAccess)
            changeSupport.accessChanged(newAccess);
    }

    /**
     * Dereferences both controllers without a check, so it is only valid before uninstall;
     * configure is its only caller.
     */
    private void setAppearance(Appearance appearance) {
        toolbar.setAppearance(appearance);
        contextMenu.setAppearance(appearance);
    }

    @Override
    public Context getContext() {
        return currentContext;
    }

    private void setContext(Context context, Option<TableEnvironment> newEnvironment) {
        // PANEL and other non-table contexts accept an environment or none; TABLE without one
        // fails here.
        Precondition.require(context != Context.TABLE || newEnvironment.isSome(),
                "editor in table context must have a table environment");
        currentContext = context;
        tableEnvironment = newEnvironment;
        toolbar.setContext(context);
        contextMenu.setContext(context);
    }

    @Override
    public Option<TableEnvironment> tableEnvironment() {
        return tableEnvironment;
    }

    public Option<OverlayEnvironment> getOverlayEnvironment() {
        return overlayEnvironment;
    }

    @Override
    public ColorConfig colors() {
        return colors;
    }

    @Override
    public Settings settings() {
        return settings;
    }

    @Override
    public void requestDefaultFocusInWindow() {
        // Registers the chosen component as default focus target with the window's forwarding
        // focus policy.
        ForwardingFocusTraversalPolicyWithDefault.theComponentWithTheDefaultFocusInThe(surroundingWindow())
                .shallBeThe(editorItselfOrItsInternalEditorPane());
    }

    private Window surroundingWindow() {
        return SwingUtilities.windowForComponent(this);
    }

    private JComponent editorItselfOrItsInternalEditorPane() {
        // Bei neuem Fenster wird JSyndrome statt InternalEditorPane fokussiert
        return settings().opensInNewWindow() ? this : internalEditorPane();
    }

    @Override
    public void restoreFocus() {
        internalEditorPane().requestFocusInWindow();
    }

    @Override
    public void restoreCaret(int position) {
        // The position must lie within the document length, or the editor pane rejects it.
        internalEditorPane().setCaretPosition(position);
    }

    @Override
    public int caretPosition() {
        return internalEditorPane().getCaretPosition();
    }

    private JEditorPane internalEditorPane() {
        return getInternalJEditorPane();
    }

    private ActionListener inspectHTMLSource() {
        return new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                // Opens a separate, read-only window with a tidied copy of the current HTML.
                JFrame frame = new JFrame("HTML content of editor");
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                JTextArea text = new JTextArea(HTMLCleaner.INSTANCE.tidyCopyOf(getContent()));
                text.setEditable(false);
                frame.getContentPane().add(new JScrollPane(text));
                // Height is 640 times the square root of 2, truncated to 905.
                frame.setSize(640, (int) (Math.sqrt(2) * 640));
                frame.setVisible(true);
                // Centering is done after the window is shown, with null meaning the screen.
                frame.setLocationRelativeTo(null);
            }
        };
    }

    @Override
    public void cutFormattedTextToClipboard() {
        super.cutFormattedTextToClipboard();
    }

    @Override
    public void copyFormattedTextToClipboard() {
        super.copyFormattedTextToClipboard();
    }

    public void copyPlainTextToClipboard() {
        // Only the current selection is copied, reduced to plain text; CarefreeClipboardOwner is
        // given as the clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection(HtmlUtils.plainTextFrom(getSelectedHTMLContent())),
                CarefreeClipboardOwner.INSTANCE);
    }

    /**
     * The accessors below return inherited button fields, often under other names, e.g.
     * fontPropertiesButton returns fontSizeButton and numberingButton returns orderedListButton.
     */
    public JButton backgroundButton() {
        return fontBackgroundButton;
    }

    public JButton boldButton() {
        return fontBoldButton;
    }

    public JButton bulletsButton() {
        return unorderedListButton;
    }

    public JButton cellPropertiesButton() {
        return tableCellPropertiesButton;
    }

    public JButton spellCheckButton() {
        return spellCheckerButton;
    }

    public JButton copyButton() {
        return copyButton;
    }

    public JButton copyFormattingButton() {
        return copyFormattingButton;
    }

    public JButton cutButton() {
        return cutButton;
    }

    public JButton decreaseIndentButton() {
        return decreaseIndentButton;
    }

    public JButton deleteCellsButton() {
        return deleteTableCellsButton;
    }

    public JButton fontPropertiesButton() {
        return fontSizeButton;
    }

    public JButton increaseIndentButton() {
        return increaseIndentButton;
    }

    public JButton insertColumnButton() {
        return insertTableColumnButton;
    }

    public JButton insertImageButton() {
        return insertImageButton;
    }

    public JButton insertRowButton() {
        return insertTableRowButton;
    }

    public JButton insertTableButton() {
        return insertTableButton;
    }

    public JButton italicButton() {
        return fontItalicButton;
    }

    public JButton leftAlignButton() {
        return alignLeftButton;
    }

    public JButton mergeCellsButton() {
        return mergeTableCellButton;
    }

    public JButton numberingButton() {
        return orderedListButton;
    }

    public JButton pasteButton() {
        return pasteButton;
    }

    public JButton redoButton() {
        return redoButton;
    }

    public JButton replaceButton() {
        return replaceTextButton;
    }

    public JButton rightAlignButton() {
        return alignRightButton;
    }

    public JButton searchButton() {
        return findTextButton;
    }

    public JButton splitCellButton() {
        return splitTableCellButton;
    }

    public JButton tablePropertiesButton() {
        return tablePropertiesButton;
    }

    public JButton underlineButton() {
        return fontUnderlineButton;
    }

    public JButton undoButton() {
        return undoButton;
    }
}
