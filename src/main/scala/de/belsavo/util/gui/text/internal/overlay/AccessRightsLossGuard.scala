package de.belsavo.util.gui.text.internal.overlay

import de.belsavo.util.gui.text.ConcurrentChangeListener
import de.belsavo.util.gui.text.internal.{ Access, JSyndrome }

/**
 * Closes the overlay through its environment when its access drops below WRITE.
 */
class AccessRightsLossGuard(overlay: JSyndrome) extends ConcurrentChangeListener {

  override def accessChanged(access: Access): Unit = {
    val environment = overlay.getOverlayEnvironment
    if (access.compareTo(Access.WRITE) < 0 && environment.isSome) environment.some.uninstall()
  }
}
