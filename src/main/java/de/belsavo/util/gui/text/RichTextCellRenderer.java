package de.belsavo.util.gui.text;

import de.belsavo.util.gui.AntiFlickerCellRendererPanel;
import de.belsavo.util.transfer.richtext.RichTextVO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import sferyx.administration.editors.HTMLEditor;

/**
 * Renders rich text values in JTables. Uses a minimalistic HTML editor to render full
 * HTML fragments. (This is a rarity in Swing land!)
 */
public class RichTextCellRenderer extends AntiFlickerCellRendererPanel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;

    private final HTMLEditor edi;
    private final JEditorPane inner;
    private final DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
    private final CellColorAdapter colorAdapter;
    private final Dimension preferredSize;
    private Border currentBorder;
    private boolean currentlyHasFocus;

    /**
     * Uses a preferred width of 200 pixels.
     */
    public RichTextCellRenderer(CellColorAdapter colorAdapter) {
        this(colorAdapter, /*preferred width*/ 200);
    }

    public RichTextCellRenderer(CellColorAdapter colorAdapter, int preferredWidth) {
        this.colorAdapter = colorAdapter;
        // The width is fixed here. The height of 1 is only a starting value, because
        // getPreferredSize() overwrites it on every call.
        this.preferredSize = new Dimension(preferredWidth, 1);

        setLayout(new BorderLayout());
        removeAll();
        edi = new HTMLEditor(false, false, false, false, false, false);
        edi.setAsYouTypeSpellcheckingEnabled(false);
        inner = edi.getInternalJEditorPane();
        edi.setBorder(BorderFactory.createEmptyBorder());
        inner.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // Only the inner editor pane is added to this panel. The HTMLEditor wrapper itself is
        // never shown.
        add("Center", inner);
        inner.setOpaque(false);
        // Fully transparent, so the row background set on this panel shows through the text.
        inner.setBackground(new Color(0, 0, 0, 0));

        edi.setSourceEditorVisible(false);
        edi.setPreviewVisible(false);
        SferyxStyleSheet.installOn(edi);
        edi.setWordWrapMode(true);
        edi.setShowRulers(false);
        edi.setDisableSpellcheckerDialog(true);
    }

    /**
     * Configures a minimalistic HTML editor to render full HTML fragments. (This is a
     * rarity in Swing land!)
     */
    public static HTMLEditor configureHtmlEditor() {
        HTMLEditor edi = new HTMLEditor(false, false, false, false, false, false);
        edi.setAsYouTypeSpellcheckingEnabled(false);
        JEditorPane inner = edi.getInternalJEditorPane();
        edi.setBorder(BorderFactory.createEmptyBorder());
        inner.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        inner.setOpaque(false);
        inner.setBackground(new Color(0, 0, 0, 0));

        edi.setSourceEditorVisible(false);
        edi.setPreviewVisible(false);
        SferyxStyleSheet.installOn(edi);
        edi.setWordWrapMode(false);
        edi.setShowRulers(false);
        edi.setDisableSpellcheckerDialog(true);
        return edi;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // Any value other than a RichTextVO, null among them, shows as an empty cell.
        edi.setContent(value instanceof RichTextVO ? ((RichTextVO) value).html : "");
        // The default renderer is asked only for the border the look and feel would use for this
        // selection and focus state. That border is painted by paintComponent rather than set on
        // this panel.
        JComponent comp = (JComponent) defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        currentBorder = comp.getBorder();
        currentlyHasFocus = hasFocus;
        this.setBorder(null);
        inner.setForeground(colorAdapter.getTableCellForeground(table, isSelected, true));
        setBackground(colorAdapter.getTableRowBackground(row, table, isSelected));
        return this;
    }

    @Override
    public Dimension getPreferredSize() {
        // The same Dimension instance is updated and returned on every call. Only its height
        // follows the layout.
        preferredSize.height = super.getPreferredSize().height;
        return preferredSize;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (currentBorder != null)
            currentBorder.paintBorder(this, g, 0, 0, getWidth(), getHeight());
    }

    /**
     * Clip children when they are rendered in the reserved space for the border (if the border has a focus line).
     */
    @Override
    protected void paintChildren(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            if (currentlyHasFocus)
                g2d.setClip(1, 1, getWidth() - 2, getHeight() - 2);
            super.paintChildren(g2d);
        } finally {
            g2d.dispose();
        }
    }

    /**
     * Removes all external tool registrations for the renderer. Useful for clean up to
     * avoid memory leaks.
     */
    public void uninstall() {
        edi.removeNotify();
    }
}
