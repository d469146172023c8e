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
 * Table with an extra resize mode that sets each column to the widest of its header and cells. It
 * recomputes once per mode change and stops after a manual drag.
 */
public class JTableOptimalColumnWidth extends JAutoscrollTable implements TableResizeModeListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Lies outside JTable's AUTO_RESIZE_* values and is never passed to setAutoResizeMode;
	 * updateResizeMode maps it to AUTO_RESIZE_OFF.
	 */
	public static final int AUTO_RESIZE_OPTIMAL_WIDTH = 1000;

	private static final int MINIMUM_COLUMN_WIDTH = 15;
	
	/** The padding width that will be added to the new column widths in order not
	 * to have to automatically add scroll bars in the JScrollPane in which the table is */
	private static final int COLUMN_PADDING_WIDTH = 28;
	
	/** Variable used to disable the calculation of optimal column widths for first column.
	 * When first column is not supposed to change column width, the column's
	 * preferred width is used */
	private boolean calculateOptimalColumnWidthAlsoForFirstColumn = true;
	
	/** The current resize mode for this table */
	private int resizeMode = JTable.AUTO_RESIZE_ALL_COLUMNS;
	
	/** When a cell has been edited by dragging the separation between the columns, the table
	 * will not be automatically calculating a new optimal layout anymore */
	private boolean aColumnHasBeenResizedManually = false;
	
	/** When a resize mode change is done automatically (ex. when the selected file is changed),
	 * the check of whether a column has been resized should be disregarded */
	private boolean columnResizingNeeded = false;
	
	/**
	 * Creates an empty table.
	 */
	public JTableOptimalColumnWidth() {
		super();
	}
	
	/**
	* Creates a table with a number of columns and rows according to the given TableModel.
	* @param model The TableModel that holds the table model for this table
	*/
	public JTableOptimalColumnWidth(TableModel model) {
		super(model);
	}
	
	/**
	 * @param calculateOptimalColumnWidthAlsoForFirstColumn if first column should also calculate the optimal column width for the first column
	 * Set flag that indicates if first column should also calculate the optimal
	 * column width. If false, first column will use it's default width (preferred))
	 */
	void setCalculateOptimalColumnWidthAlsoForFirstColumn(boolean calculateOptimalColumnWidthAlsoForFirstColumn) {
		this.calculateOptimalColumnWidthAlsoForFirstColumn = calculateOptimalColumnWidthAlsoForFirstColumn;
	}



	/**
	 * Adjusts the column widths to their optimal width before the table gets laid out,
	 * unless a column has been resized manually.
	 * 
	 * This uses the preferred width of the cells, which may be several hundred pixels.
	 */
	@Override
	public void doLayout() {
		// A header separator drag marks the table as manually resized. Optimal widths then stay
		// off until updateResizeMode clears the flag.
		if(thereIsResizingGoingOn()) {
			this.aColumnHasBeenResizedManually = true;
		}
		
		// Computed only once per updateResizeMode call; later layouts use the normal JTable
		// layout.
		if(resizeMode == AUTO_RESIZE_OPTIMAL_WIDTH && !this.aColumnHasBeenResizedManually && this.columnResizingNeeded) {
			setOptimalColumnWidth();
			this.columnResizingNeeded = false;
		} else {
			super.doLayout();
		}
	}



	private boolean thereIsResizingGoingOn() {
		return (getTableHeader() != null && getTableHeader().getResizingColumn() != null);
	}



	private void setOptimalColumnWidth() {
		List<Integer> prefWidth = preferredWidthsOfAllColumns();
				
		// The table becomes exactly as wide as its columns: widths 40, 120 and 60 give 220.
		setSize(sumOf(prefWidth), getHeight());
			
		updateAllColumnsWith(prefWidth);
	}



	private List<Integer> preferredWidthsOfAllColumns() {
		List<Integer> prefWidth = new ArrayList<Integer>();
		
		for (int i=0; i<getColumnModel().getColumnCount(); i++) {
			prefWidth.add(preferredWidthOfColumn(i));
		}
		return prefWidth;
	}



	private int preferredWidthOfColumn(int columnIndex) {
		// With the flag off, the first column keeps its current preferred width.
		if (!calculateOptimalColumnWidthAlsoForFirstColumn && columnIndex == 0){
			return getColumnModel().getColumn(columnIndex).getPreferredWidth();
		}
		
		final int header = preferredWidthOfColumnHeader(this, columnIndex);
		int columnWidth = header;
		
		// Every row is rendered, so the cost grows with rows times columns.
		for (int j=0; j<getRowCount(); j++) {
			columnWidth = Math.max(columnWidth, preferredWidthOfColumnInRow(columnIndex, j));
		}
		
		return columnWidth;
	}
	
	public static int preferredWidthOfColumnHeader(JTable table, int columnIndex) {
		final TableColumn column = table.getColumnModel().getColumn(columnIndex);
		// use the column's own header renderer, falling back to the header's default renderer
		final TableCellRenderer headerCellRenderer = Nullsafe.object(column.getHeaderRenderer(), table.getTableHeader().getDefaultRenderer());
		final Component headerComponent = headerCellRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, columnIndex);
		
		// An empty header counts as 15 px. Otherwise 28 px padding is added, so a 52 px header
		// gives 80.
		return (headerComponent == null || "".equals(column.getHeaderValue())) ? MINIMUM_COLUMN_WIDTH : headerComponent.getPreferredSize().width + COLUMN_PADDING_WIDTH;
	}



	private int preferredWidthOfColumnInRow(int columnIndex, int j) {
		TableCellRenderer tableCellRenderer = getCellRenderer(j, columnIndex);
		if(tableCellRenderer == null){
			return 0;
		}
		Component tableCellRendererComponent = tableCellRenderer.getTableCellRendererComponent(this, getModel().getValueAt(j, columnIndex), false, false, j, columnIndex);
		
		// Cells add 2 px. A missing renderer or component counts as 0.
		return (tableCellRendererComponent == null) ? 0 : tableCellRendererComponent.getPreferredSize().width + 2;
	}



	private static int sumOf(List<Integer> width) {
		int totalPrefWidth = 0;
		for (int size : width) {
			totalPrefWidth += size;
		}
		return totalPrefWidth;
	}



	private void updateAllColumnsWith(List<Integer> prefWidth) {
		for (int i=0; i<prefWidth.size(); i++) {
			TableColumn col = getColumnModel().getColumn(i);
			col.setPreferredWidth(prefWidth.get(i));
			col.setWidth(prefWidth.get(i));
		}
	}

	@Override
	public void changedResizeMode(TableResizeModeEvent evt) {
		this.resizeMode = evt.getResizeMode();
		updateResizeMode();
	}

	public void updateResizeMode() {
		// Clears the manual flag and asks for one recomputation at the next doLayout.
		this.aColumnHasBeenResizedManually = false;
		this.columnResizingNeeded = true;
		if(resizeMode == AUTO_RESIZE_OPTIMAL_WIDTH){
			// With AUTO_RESIZE_OFF, JTable does not redistribute the computed widths.
			setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			setAutoResizeMode(resizeMode);
		}
	}
	
	/**
	 * This method can be used to ensure the table always has the first row selected
	 */
    public void selectFirstRow() {
		// An empty table leaves the selection untouched, so no out-of-range intervals are set.
		if (getRowCount() == 0 || getColumnCount() == 0) {
			return;
		}
		
		changeSelection(0, 0, false, false);
		
		setRowSelectionInterval(0, 0);
		// Selects every column. Anchor at the last column and lead at 0 keep the lead cell at (0,
		// 0).
		setColumnSelectionInterval(getColumnCount()-1, 0);
	}
}
