/*
 * Wraps a table's renderer for one column class so each cell's tooltip shows the value's text, or
 * none for null or blank values; installOn swaps the wrapper in for the renderer set for that
 * class.
 */
package de.belsavo.util.gui

import de.belsavo.init
import javax.swing._, table._

class DefaultTableCellRendererWithTooltips private (former: TableCellRenderer) extends TableCellRenderer {
	def getTableCellRendererComponent(t: JTable, value: AnyRef, s: Boolean, f: Boolean, r: Int, c: Int): java.awt.Component = {
		init(former.getTableCellRendererComponent(t, value, s, f, r, c).asInstanceOf[JComponent] ) { _.setToolTipText{
			if (value == null || value.toString.trim.isEmpty) null else value.toString
		}}
	}
}

object DefaultTableCellRendererWithTooltips {
    def installOn(table: JTable, columnClass: Class[_]) {
	    table.setDefaultRenderer( columnClass, new DefaultTableCellRendererWithTooltips( table.getDefaultRenderer(columnClass) ) )
	}
}
