package de.belsavo.util.gui

import javax.swing.table.TableCellRenderer
import java.awt.Component
import javax.swing.{ JComponent, JTable }

import collection.JavaConverters._

/**
 * Provide a JTable TableHeaderRenderer for particular columns which will
 * display the full column name as Tooltip and only the first letter of the
 * column name in the header.
 *
 * Can be used as follows:
 *
 * {{{
 * val table = new JTable(..)
 * HeaderRendererWithShortColumnTitles.installOn(table, Set(0, 2, 3).map(int2Integer).asJava);
 * }}}
 *
 */
class HeaderRendererWithShortColumnTitles private (former : TableCellRenderer, shortColumns : Set[Int]) extends TableCellRenderer {

  def getTableCellRendererComponent(t : JTable, value : AnyRef, s : Boolean, f : Boolean, row : Int, col : Int) : Component = {
    // A null header value throws here.
    val text = value.toString
    // Short columns need a non-empty title, since substring(0, 1) throws on "".
    val header = if (shortColumns contains col) text.substring(0, 1) else text
    // The cast requires the wrapped renderer to return a JComponent, or a ClassCastException
    // follows.
    val component = former.getTableCellRendererComponent(t, header, s, f, row, col).asInstanceOf[JComponent]
    // Every column gets the full title as tooltip, not only the shortened ones.
    component.setToolTipText(text)
    component
  }

}

object HeaderRendererWithShortColumnTitles {

  /**
   * adds a header renderer to the specified table
   */
  def installOn(table : JTable, shortColumns : java.util.Set[Integer]) {
    install(table, shortColumns.asScala.map(x => (x : Int)).toSet)
  }

  /**
   * adds a header renderer to the specified table
   */
  def install(table : JTable, shortColumns : Set[Int]) {
    // Wraps whatever renderer is current, so the header keeps its look. Installing twice wraps
    // twice.
    table.getTableHeader.setDefaultRenderer(new HeaderRendererWithShortColumnTitles(table.getTableHeader.getDefaultRenderer, shortColumns))
  }

}
