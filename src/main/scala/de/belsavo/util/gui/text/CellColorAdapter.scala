package de.belsavo.util.gui.text

import java.awt.Color
import javax.swing.JTable

/**
 * The colours of table cells; handed in by the caller.
 */
trait CellColorAdapter {
  def getTableCellForeground(table: JTable, isSelected: Boolean, isEnabled: Boolean): Color

  def getTableRowBackground(row: Int, table: JTable, isSelected: Boolean): Color
}
