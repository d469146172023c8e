package de.belsavo.util.gui

import javax.swing.JTable
import javax.swing.table.TableModel

/**
 * A table that scrolls itself while the mouse is dragged beyond its visible part.
 */
class JAutoscrollTable(model: TableModel) extends JTable(model) {
  setAutoscrolls(true)

  def this() = this(null)
}
