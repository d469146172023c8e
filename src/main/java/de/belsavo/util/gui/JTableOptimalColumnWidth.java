package de.belsavo.util.gui;

import de.belsavo.util.Nullsafe;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Eine 'intelligente' Tabelle, bei der man das Resize-Verhalten beeinflussen kann.
 * <p>
 * Hat neben den normalen Modi, die in {@link JTable} definiert sind, 
 * einen neuen Modus: 
 * {@link #AUTO_RESIZE_OPTIMAL_WIDTH} der die Spaltenbreite immer so bestimmt,
 * dass die Einträge gerade so hineinpassen.
 * <p>
 * Implementiert {@link TableResizeModeListener}, um auf Änderungen des
 * Resize-Modus zu reagieren und das autoResizeMode entsprechend zu setzen.
 * <p>
 * Sobald eine Spalte manuell in der Größe verändert wurde, wird keine optimale
 * Spaltenbreite mehr berechnet, bis der Resize-Modus erneut gesetzt wird.
 */
public class JTableOptimalColumnWidth extends JAutoscrollTable implements TableResizeModeListener
{

	private static final long serialVersionUID = 1L;

	/**
	 * Neue Konstante für das {@link JTable#setAutoResizeMode(int)}-Verhalten.
	 * Diese Variante bestimmt die Breite auf Grundlage der vorhandenen Inhalte.
	 */
	public static final int AUTO_RESIZE_OPTIMAL_WIDTH = 1000;

	/**
	 * Width used when the header value is "" or the renderer yields no component.
	 */
	private static final int MINIMUM_COLUMN_WIDTH = 15;
	/**
	 * Added to the header component's preferred width.
	 */
	private static final int COLUMN_PADDING_WIDTH = 28;

	/**
	 * Set to false while a RowNumberColumnResizer manages column 0.
	 */
	private boolean calculateOptimalColumnWidthAlsoForFirstColumn = true;
	private int resizeMode = AUTO_RESIZE_ALL_COLUMNS;
	/**
	 * Set once the user drags a column border. Only updateResizeMode resets it.
	 */
	private boolean aColumnHasBeenResizedManually = false;
	/**
	 * Set by updateResizeMode, so the optimal widths are computed once per resize-mode change.
	 */
	private boolean columnResizingNeeded = false;

	////////////////////////////////////////////////////////
	// CONSTRUCTION
	////////////////////////////////////////////////////////

	/**
	 * @see JTable#JTable()
	 */
	public JTableOptimalColumnWidth()
	{
		super();
	}

	/**
	 * @see JTable#JTable(TableModel)
	 */
	public JTableOptimalColumnWidth(TableModel model)
	{
		super(model);
	}

	void setCalculateOptimalColumnWidthAlsoForFirstColumn(boolean flag)
	{
		this.calculateOptimalColumnWidthAlsoForFirstColumn = flag;
	}

	@Override
	public void doLayout()
	{
		// The header reports a resizing column only while a column border is being dragged.
		if (thereIsResizingGoingOn())
		{
			// wir merken uns, dass eine Spalte manuell verändert wurde. Wir verwenden dann
			// in Zukunft kein optimales Spaltenbreite mehr.
			aColumnHasBeenResizedManually = true;
		}

		if (resizeMode == AUTO_RESIZE_OPTIMAL_WIDTH && !aColumnHasBeenResizedManually && columnResizingNeeded)
		{
			// Optimal mode replaces JTable's own layout, once per resize-mode change.
			setOptimalColumnWidth();
			columnResizingNeeded = false;
		}
		else
		{
			super.doLayout();
		}
	}

	private boolean thereIsResizingGoingOn()
	{
		return getTableHeader() != null && getTableHeader().getResizingColumn() != null;
	}

	/**
	 * Spaltenbreite so einstellen, dass alle Spalten (optimal) nebeneinander passen
	 */
	private void setOptimalColumnWidth()
	{
		// The table is made exactly as wide as the sum of its columns. Example: 40 + 120 + 80
		// gives a table 240 px wide.
		List<Integer> widths = preferredWidthsOfAllColumns();
		setSize(sumOf(widths), this.getHeight());
		updateAllColumnsWith(widths);
	}

	private List<Integer> preferredWidthsOfAllColumns()
	{
		List<Integer> widths = new ArrayList<Integer>();
		for (int i = 0; i < getColumnModel().getColumnCount(); i++)
		{
			widths.add(preferredWidthOfColumn(i));
		}
		return widths;
	}

	/**
	 * Ermittelt die optimale Spaltenbreite, indem alle Zeilen der Spalte durchlaufen werden bis die mit der breitesten Darstellung gefunden ist.
	 * 
	 * @param columnIndex Spaltenindex in der View von der optimalen Spaltenbreite
	 * @return Optimale Spaltenbreite
	 */
	private int preferredWidthOfColumn(int columnIndex)
	{
		// With the flag off, column 0 keeps its current preferred width.
		if (!calculateOptimalColumnWidthAlsoForFirstColumn && columnIndex == 0)
		{
			return getColumnModel().getColumn(columnIndex).getPreferredWidth();
		}
		else
		{
			// The header width is the lower bound, and each row can only widen the column. Every
			// row is rendered on each layout pass.
			int columnWidth = preferredWidthOfColumnHeader(this, columnIndex);

			for (int j = 0; j < getRowCount(); j++)
			{
				columnWidth = Math.max(columnWidth, preferredWidthOfColumnInRow(columnIndex, j));
			}

			return columnWidth;
		}
	}

	/**
	 * Ermittelt die optimale Spaltenbreite für einen bestimmten Tabellenkopfeintrag.
	 * 
	 * @param table Tabelle
	 * @param columnIndex Spaltenindex in der View von der optimalen Spaltenbreite
	 * @return optimale Spaltenbreite für diesen Tabellenkopf
	 */
	public static int preferredWidthOfColumnHeader(JTable table, int columnIndex)
	{
		final TableColumn column = table.getColumnModel().getColumn(columnIndex);
		final TableCellRenderer headerCellRenderer = Nullsafe.object(column.getHeaderRenderer(), table.getTableHeader().getDefaultRenderer());
		final Component headerComponent = headerCellRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, columnIndex);
		// An empty header string yields 15 px regardless of the rendered component.
		if (headerComponent == null || "".equals(column.getHeaderValue()))
		{
			return MINIMUM_COLUMN_WIDTH;
		}
		return headerComponent.getPreferredSize().width + COLUMN_PADDING_WIDTH;

	}

	/**
	 * Ermittelt die optimale Spaltenbreite für eine bestimmte Zeile.
	 * 
	 * @param columnIndex Spaltenindex in der View von der optimalen Spaltenbreite
	 * @param j Zeilenindex in der View von der optimalen Spaltenbreite
	 * @return optimale Spaltenbreite für diese Zeile
	 */
	private int preferredWidthOfColumnInRow(int columnIndex, int j)
	{
		// Each cell's rendered width gets 2 px added. A cell without a renderer or component
		// counts as 0.
		TableCellRenderer renderer = this.getCellRenderer(j, columnIndex);
		if (renderer == null)
		{
			return 0;
		}

		final Component tableCellRendererComponent = renderer.getTableCellRendererComponent(this, this.getValueAt(j, columnIndex), false, false, j, columnIndex);

		return tableCellRendererComponent == null ? 0 : tableCellRendererComponent.getPreferredSize().width + 2;
	}

	private static int sumOf(List<Integer> width)
	{
		int totalPreferredWidth = 0;
		for (int size : width)
		{
			totalPreferredWidth += size;
		}
		return totalPreferredWidth;
	}

	private void updateAllColumnsWith(List<Integer> widths)
	{
		for (int i = 0; i < widths.size(); i++)
		{
			TableColumn column = getColumnModel().getColumn(i);
			column.setPreferredWidth(widths.get(i));
			column.setWidth(widths.get(i));
		}
	}

	@Override
	public void changedResizeMode(TableResizeModeEvent evt)
	{
		resizeMode = evt.getResizeMode();
		updateResizeMode();
	}

	/**
	 * Übernimmt den aktuellen Resize-Modus und führt ihn in {@link JTable#setAutoResizeMode(int)} ein.
	 * Bei optimaler Spaltenbreite wird {@link #AUTO_RESIZE_OFF} ausgewählt.
	 */
	public void updateResizeMode()
	{
		aColumnHasBeenResizedManually = false; // mal sehen, was der Benutzer jetzt macht...
		columnResizingNeeded = true;
		// JTable does not know the value 1000. Optimal mode therefore runs with AUTO_RESIZE_OFF,
		// and doLayout sets the widths itself.
		if (resizeMode == AUTO_RESIZE_OPTIMAL_WIDTH)
		{
			setAutoResizeMode(AUTO_RESIZE_OFF);
		}
		else
		{
			setAutoResizeMode(resizeMode);
		}

	}

	/**
	 * Selektiert die erste Zeile.
	 */
	public void selectFirstRow()
	{
		// Row 0 and column 0 must exist before anything can be selected.
		if (getRowCount() == 0 || getColumnCount() == 0)
		{
			return; // bei leerer Tabelle ist keine Selektion möglich
		}
		this.changeSelection(0, 0, false, false);
		this.setRowSelectionInterval(0, 0);
		// The interval from the last column to column 0 selects the whole first row.
		this.setColumnSelectionInterval(this.getColumnCount() - 1, 0);
	}
}
