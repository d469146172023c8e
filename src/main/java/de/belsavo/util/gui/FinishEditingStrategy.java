/*
 * Joins the write-back and undo strategies for type T into one type.
 */
package de.belsavo.util.gui;

public interface FinishEditingStrategy<T> extends WriteBackStrategy<T>, UndoStrategy<T> {}
