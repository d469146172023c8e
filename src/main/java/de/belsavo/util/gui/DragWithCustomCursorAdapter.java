/*
 * Mouse adapter that shows a custom cursor while the pointer is over a component and keeps it
 * during a left-button drag, even after the pointer leaves. Two flags, mouseOver and mouseDown,
 * decide when the cursor is reset. Subclasses receive left-button presses and drags through the
 * two abstract hooks.
 */
package de.belsavo.util.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public abstract class DragWithCustomCursorAdapter extends MouseAdapter {

	private final Component componentForCursor;

	private final Component draggableComponent;

	private final Cursor customCursor;

	private boolean mouseOver = false;

	private boolean mouseDown = false;

	public DragWithCustomCursorAdapter(Component componentForCursor, Component draggableComponent,
			Cursor customCursor) {
		this.componentForCursor = componentForCursor;
		this.draggableComponent = draggableComponent;
		this.customCursor = customCursor;
	}

	@Override
	final public void mouseEntered(MouseEvent evt) {
		componentForCursor.setCursor(customCursor);
		mouseOver = true;
	}

	@Override
	final public void mouseExited(MouseEvent evt) {
		// While the button is held the cursor stays, and mouseReleased resets it instead. Setting
		// null makes the component inherit its parent's cursor.
		if (!mouseDown) {
			componentForCursor.setCursor(null);
		}
		mouseOver = false;
	}

	@Override
	final public void mousePressed(MouseEvent evt) {
		if (!SwingUtilities.isLeftMouseButton(evt)) {
			return;
		}
		leftMousePressed(evt);
		mouseDown = true;
	}

	protected abstract void leftMousePressed(MouseEvent evt);

	@Override
	final public void mouseReleased(MouseEvent evt) {
		if (!SwingUtilities.isLeftMouseButton(evt)) {
			return;
		}
		if (!mouseOver) {
			componentForCursor.setCursor(null);
		}
		mouseDown = false;
	}

	@Override
	final public void mouseDragged(MouseEvent evt) {
		// Leaving the draggable component's bounds during a drag clears mouseOver, so the later
		// release resets the cursor.
		if (!draggableComponent.contains(evt.getPoint())) {
			mouseOver = false;
		}
		if (!SwingUtilities.isLeftMouseButton(evt)) {
			if (!mouseOver) {
				componentForCursor.setCursor(null);
			}
			return;
		}
		leftMouseDragged(evt);
	}

	protected abstract void leftMouseDragged(MouseEvent evt);

}
