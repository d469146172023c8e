package de.belsavo.util.gui;

import de.belsavo.util.StringUtils;

import javax.swing.JTable;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Passt die Breite der ersten Spalte dynamisch an die Anzahl der Zeilen an.
 * Wenn die Tabelle wenig Zeilen enthält, wird eine schmale Spalte angezeigt,
 * die gerade ausreicht, um die Zeilennummer einzutragen.
 * 
 * <p>
 * Nutzung: <code><pre>
 * RowNumberColumnResizer resizer = RowNumberColumnResizer.createAndInstallOn(table);
 * // ...
 * resizer.uninstall();
 * </pre></code>
 * oder bei einer Tabelle, wo die unterste Zeile * ist: <code><pre>
 * RowNumberColumnResizer.whereLastRowNumberIsAnAsterisk().createAndInstallOn(table)
 * </pre></code>
 */
public final class RowNumberColumnResizer
{

    private final boolean lastRowIsAsterisk;

    /**
     * Only a column arriving at index 0 matters, since only the first column's width is managed.
     */
    private final TableColumnModelListener columnListener = new TableColumnModelAdapter()
    {

        @Override
        public void columnAdded(TableColumnModelEvent evt)
        {
            if (evt.getToIndex() == 0)
            {
                updateColumnWidth();
            }
        }

    };

    /**
     * Any model change, such as rows added or removed, can change the number of digits needed.
     */
    private final TableModelListener modelListener = new TableModelListener()
    {
        @Override
        public void tableChanged(TableModelEvent e)
        {
            updateColumnWidth();
        }
    };

    private JTable table;
    private int rowCount = 0;

    private RowNumberColumnResizer(JTable table, boolean lastRowIsAsterisk)
    {
        this.table = table;
        this.lastRowIsAsterisk = lastRowIsAsterisk;
    }

    /**
     * Beginn der Aufrufkette für Tabellen, deren unterste Zeile einen Stern
     * statt einer Zeilennummer zeigt.
     * 
     * @return Erzeuger für den Resizer
     */
    public static RowNumberColumnResizerWithAsteriskRow whereLastRowNumberIsAnAsterisk()
    {
        return new RowNumberColumnResizerWithAsteriskRow();
    }

    /**
     * Aufruf als Call-Chain einbinden für Tabellen, wo die unterste Zeile
     * ein Stern statt einer Zeilennummer ist
     */
    public static class RowNumberColumnResizerWithAsteriskRow
    {

        /**
         * @param table Tabelle, auf der der Resizer installiert wird
         * @return der installierte Resizer
         */
        public RowNumberColumnResizer createAndInstallOn(JTable table)
        {
            return RowNumberColumnResizer.createAndInstall(table, true);
        }

    }

    /**
     * Erstellt einen Column Resizer und installiert ihn auf der Tabelle.
     * 
     * @param table Tabelle, auf der der Resizer installiert wird
     * @return der installierte Resizer
     */
    public static RowNumberColumnResizer createAndInstallOn(JTable table)
    {
        return createAndInstall(table, false);
    }

    private static RowNumberColumnResizer createAndInstall(JTable table,
            boolean lastRowIsAsterisk)
    {
        RowNumberColumnResizer resizer = new RowNumberColumnResizer(table,
                lastRowIsAsterisk);
        resizer.install();
        return resizer;
    }

    /**
     * Installiert den Resizer auf der Tabelle.
     */
    private void install()
    {
        // An optimal-width table would otherwise overwrite column 0's width on every layout.
        if (table instanceof JTableOptimalColumnWidth)
        {
            ((JTableOptimalColumnWidth) table)
                    .setCalculateOptimalColumnWidthAlsoForFirstColumn(false);
        }
        table.getColumnModel().addColumnModelListener(columnListener);
        table.getModel().addTableModelListener(modelListener);
        updateColumnWidth();
    }

    /**
     * Von der Tabelle deinstallieren und alle Listener entfernen.
     */
    public void uninstall()
    {
        if (table != null)
        {
            table.getModel().removeTableModelListener(modelListener);
            table.getColumnModel().removeColumnModelListener(columnListener);
            // Restores optimal width for column 0. Nulling table makes a second uninstall do
            // nothing.
            if (table instanceof JTableOptimalColumnWidth)
            {
                ((JTableOptimalColumnWidth) table)
                        .setCalculateOptimalColumnWidthAlsoForFirstColumn(true);
            }
            this.table = null;
        }
    }

    /**
     * Aktualisiert die Breite der ersten Spalte.
     */
    private void updateColumnWidth()
    {
        // Nothing to size without a column 0.
        if (table.getColumnCount() == 0)
        {
            return;
        }
        final int requiredWidth = determineRequiredWidth();

        final TableColumn col = table.getColumnModel().getColumn(0);

        // Widths are clamped to [min, max], and setMaxWidth does not go below the current minimum.
        // The bound moving toward the new value is therefore set first, so the other bound is
        // never clamped away.
        if (requiredWidth > col.getMaxWidth())
        {
            col.setMaxWidth(requiredWidth);
            col.setMinWidth(requiredWidth);
        }
        else
        {
            col.setMinWidth(requiredWidth);
            col.setMaxWidth(requiredWidth);
        }

        // Fixed width. The user cannot drag this column.
        col.setResizable(false);
    }

    private int determineRequiredWidth()
    {
        final int headerColumnWidth = JTableOptimalColumnWidth
                .preferredWidthOfColumnHeader(table, 0);

        // The asterisk row is not counted. Example: 101 model rows with an asterisk row give 100,
        // which is 3 digits.
        rowCount = lastRowIsAsterisk ? currentRowCount() - 1 : currentRowCount();
        final TableCellRenderer renderer = table.getCellRenderer(0, 0);
        // Examples: 9 rows give 1 digit, 10 give 2, 100 give 3. For 0 rows log10 is -infinity, and
        // Math.max turns the result into 0. For -1 (asterisk row with an empty model) log10 is
        // NaN, which casts to 0 and yields 1.
        final int digitCount = Math.max(0, (int) Math.floor(Math.log10(rowCount)) + 1);

        final int requiredColumnWidth;

        // Only the asterisk row is present, so the column just needs to fit "*".
        if (digitCount == 0 && lastRowIsAsterisk)
        {
            requiredColumnWidth = widthOf(renderer, "*") + 1;
        }
        else
        {
            // Each digit position is measured with an "8", for example "888" for 3 digits.
            requiredColumnWidth = widthOf(renderer, StringUtils.repeat("8", digitCount)) + 1;
        }
        // Never narrower than the header.
        return Math.max(headerColumnWidth, requiredColumnWidth);
    }

    /**
     * Measures a value as the renderer would draw it in cell (0, 0).
     */
    private int widthOf(TableCellRenderer renderer, String value)
    {
        return renderer
                .getTableCellRendererComponent(table, value, false, false, 0,
                        0)
                .getPreferredSize().width;
    }

    private int currentRowCount()
    {
        return table.getModel().getRowCount();
    }

}
