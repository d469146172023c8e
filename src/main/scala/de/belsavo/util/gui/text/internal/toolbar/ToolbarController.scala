package de.belsavo.util.gui.text.internal.toolbar

import java.awt.BorderLayout
import java.awt.event.{ ActionEvent, ActionListener }
import javax.swing.JToolBar

import de.belsavo.init
import de.belsavo.util.gui.text.internal.{ Access, Appearance, Context, JSyndrome }

/**
 * A toolbar of the editor's buttons, placed above its text. The buttons that write are enabled
 * only with WRITE access.
 */
class ToolbarController(editor: JSyndrome) {
  private val toolbar = init(new JToolBar)(_.setFloatable(false))

  private val reading = Seq(editor.copyButton, editor.searchButton)
  private val writing = Seq(editor.cutButton, editor.pasteButton, editor.undoButton, editor.redoButton,
    editor.boldButton, editor.italicButton, editor.underlineButton, editor.fontPropertiesButton,
    editor.backgroundButton, editor.copyFormattingButton, editor.leftAlignButton, editor.rightAlignButton,
    editor.increaseIndentButton, editor.decreaseIndentButton, editor.bulletsButton, editor.numberingButton,
    editor.insertTableButton, editor.insertRowButton, editor.insertColumnButton, editor.deleteCellsButton,
    editor.mergeCellsButton, editor.splitCellButton, editor.tablePropertiesButton, editor.cellPropertiesButton,
    editor.insertImageButton, editor.spellCheckButton, editor.replaceButton)
  (reading ++ writing).foreach(toolbar.add)
  editor.searchButton.addActionListener(new ActionListener { def actionPerformed(e: ActionEvent) = editor.showFindDialog() })
  editor.replaceButton.addActionListener(new ActionListener { def actionPerformed(e: ActionEvent) = editor.showReplaceDialog() })
  setAccess(editor.getAccess)

  /**
   * Puts the toolbar above the editor's text, unless it is there already.
   */
  def updatePlacement(): Unit =
    if (toolbar.getParent ne editor) {
      editor.add(toolbar, BorderLayout.NORTH)
      editor.revalidate()
    }

  def uninstall(): Unit = scala.Option(toolbar.getParent).foreach { parent =>
    parent.remove(toolbar)
    parent.revalidate()
  }

  def setAccess(access: Access): Unit = writing.foreach(_.setEnabled(access == Access.WRITE))

  /** The toolbar is the same for every appearance. */
  def setAppearance(appearance: Appearance): Unit = ()

  /** The toolbar is the same in every context. */
  def setContext(context: Context): Unit = ()
}
