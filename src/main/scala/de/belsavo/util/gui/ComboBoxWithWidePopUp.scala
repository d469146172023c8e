package de.belsavo.util.gui

import java.awt.Dimension
import javax.swing.JComboBox
import de.belsavo.init

/**
 * A JCombobox whose popup is at least as wide as the combo box itself.
 */
trait ComboBoxWithWidePopUp[A] extends JComboBox[A] {
	/**
	 * While true, getSize reports the real width, so the combo's own layout is unaffected.
	 */
	private[this] var layingOut: Boolean = false

	override def doLayout(): Unit =
	    try {
	        layingOut = true;
	        super.doLayout();
	    } finally {
	        layingOut = false;
	    }

	override def getSize(): Dimension =
	    init(super.getSize()) { dim =>
	        // Outside layout, the width grows to the preferred width capped at maxWidth, but never
	        // shrinks.
	        if (!layingOut) dim.width = math.max( dim.width, math.min(this.getPreferredSize.width, maxWidth) )
	    }
	
	private[this] def maxWidth: Int = getGraphicsConfiguration match {
	    case null => 800
	    // 90% of the screen width, so 1920 px gives 1728. With no graphics configuration, the cap
	    // is 800.
	    case conf => conf.getBounds.width * 90 / 100
	}
}
