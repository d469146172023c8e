package de.belsavo.util.gui.text.internal.toolbar

import de.belsavo.util.gui.text.internal.JSyndrome

/**
 * Creates the toolbar of an editor; handed in by the caller.
 */
trait ToolbarFactory[T <: ToolbarController] {
  def createToolbar(editor: JSyndrome): T
}
