/*
 * Table model base that keeps one enabled flag for the whole model and ends any edit in progress
 * on the given table when it is disabled.
 */
package de.belsavo.util.gui;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

public abstract class AbstractAccessControlledTableModel extends AbstractTableModel implements AccessControlledTableModel {
   
   private final JTable table;
   
   private boolean enabled = true;
   
   protected AbstractAccessControlledTableModel(JTable table) {
      this.table = table;
   }
   
   /**
    * Only a change from enabled to disabled while an editor is active calls stopCellEditing, so a
    * pending edit is committed rather than left open.
    */
   public void setEnabled(boolean willBeEnabled) {
      boolean wasEnabled = enabled;
      enabled = willBeEnabled;
      TableCellEditor editor = table.getCellEditor();
      if (wasEnabled && !willBeEnabled && editor != null) {
         editor.stopCellEditing();
      }
   }
   
   public boolean isEnabled() {
      return enabled;
   }
}
