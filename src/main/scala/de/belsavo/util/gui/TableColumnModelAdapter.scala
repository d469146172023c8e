/*
 * Gives empty bodies to all five TableColumnModelListener callbacks, so a subclass overrides only
 * the events it reacts to.
 */
package de.belsavo.util.gui

import javax.swing.event.{ ChangeEvent, ListSelectionEvent, TableColumnModelEvent, TableColumnModelListener }

/**
 * A TableColumnModelListener that does nothing; subclasses override what they need.
 */
abstract class TableColumnModelAdapter extends TableColumnModelListener {
  override def columnAdded(e: TableColumnModelEvent): Unit = ()
  override def columnRemoved(e: TableColumnModelEvent): Unit = ()
  override def columnMoved(e: TableColumnModelEvent): Unit = ()
  /**
   * Margin changes arrive as a plain ChangeEvent, not a TableColumnModelEvent.
   */
  override def columnMarginChanged(e: ChangeEvent): Unit = ()
  override def columnSelectionChanged(e: ListSelectionEvent): Unit = ()
}
