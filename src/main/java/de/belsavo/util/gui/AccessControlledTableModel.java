/*
 * Contract pairing a model-wide enabled flag with per-cell editability checks.
 */
package de.belsavo.util.gui;

public interface AccessControlledTableModel {
   
   boolean isEnabled();
   
   boolean isCellEditable(int row, int column);
   
}
