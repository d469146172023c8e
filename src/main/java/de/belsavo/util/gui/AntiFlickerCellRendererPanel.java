package de.belsavo.util.gui;

import javax.swing.JPanel;

/**
 * Cell renderer panel, which is not visible.
 */
public class AntiFlickerCellRendererPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Always reports itself as invisible, whatever setVisible was last given.
	 */
	@Override
	public boolean isVisible() {
		return false;
	}

}
