/*
 * Wraps a table's Boolean cell renderer so each cell shows a tooltip picked by its value and is
 * enabled only if the model reports it editable; installOn registers the wrapper in place of the
 * current or a given renderer.
 */
package de.belsavo.util.gui

import de.belsavo.init
import javax.swing._, table._

class DefaultBooleanTableCellRendererWithTooltips private (former: TableCellRenderer, selected: String, deselected: String) extends TableCellRenderer {
	def getTableCellRendererComponent(table: JTable, value: AnyRef, isSelected: Boolean, f: Boolean, row: Int, column: Int): java.awt.Component = {
		init( former.getTableCellRendererComponent(table, value, isSelected, f, row, column).asInstanceOf[JComponent] ) { cb =>
			// A null or false value gets the deselected tooltip.
			cb.setToolTipText( if (value == true) selected else deselected )
			cb.setEnabled(table.getModel.isCellEditable(row, column))
		}
	}
}

object DefaultBooleanTableCellRendererWithTooltips {
	def installOn(table: JTable, selectedToolTip: String, deselectedToolTip: String)
	             (defaultRenderer:                TableCellRenderer = table.getDefaultRenderer(classOf[java.lang.Boolean])) {
	    table.setDefaultRenderer( classOf[java.lang.Boolean], new DefaultBooleanTableCellRendererWithTooltips(defaultRenderer, selectedToolTip, deselectedToolTip) )
	}
}
