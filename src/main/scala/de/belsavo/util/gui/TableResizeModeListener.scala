package de.belsavo.util.gui

import java.util.{ EventListener, EventObject }

/**
 * Is told when the resize mode of a table is chosen.
 */
trait TableResizeModeListener extends EventListener {
  def changedResizeMode(event: TableResizeModeEvent): Unit
}

/**
 * @param resizeMode one of JTable's AUTO_RESIZE_* modes or JTableOptimalColumnWidth.AUTO_RESIZE_OPTIMAL_WIDTH
 */
class TableResizeModeEvent(source: AnyRef, resizeMode: Int) extends EventObject(source) {
  def getResizeMode: Int = resizeMode
}
