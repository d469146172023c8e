package de.belsavo.util.gui.text.internal.context

import java.awt.event.{ ActionEvent, ActionListener }
import javax.swing.{ JMenuItem, JPopupMenu }

import de.belsavo.util.gui.ContextMenuKeyReaction
import de.belsavo.util.gui.text.internal.{ Access, Appearance, Context, JSyndrome }

/**
 * The popup menu of an editor: cut, copy, copy as plain text, paste, find and replace. What writes
 * is enabled only with WRITE access.
 */
class ContextMenuController private (editor: JSyndrome) {
  private val menu = new JPopupMenu

  private def item(name: String, label: String)(action: => Unit): JMenuItem = {
    val item = new JMenuItem(label)
    item.setName(name)
    item.addActionListener(new ActionListener { def actionPerformed(e: ActionEvent) = action })
    menu.add(item)
  }

  private val cut = item("cut", "Cut")(editor.cutFormattedTextToClipboard())
  item("copy", "Copy")(editor.copyFormattedTextToClipboard())
  item("copyPlainText", "Copy as plain text")(editor.copyPlainTextToClipboard())
  private val paste = item("paste", "Paste")(editor.getInternalJEditorPane.paste())
  menu.addSeparator()
  item("find", "Find")(editor.showFindDialog())
  private val replace = item("replace", "Replace")(editor.showReplaceDialog())
  setAccess(editor.getAccess)

  /**
   * Sets the menu on the editor's pane, where the context menu key opens it too.
   */
  def install(): ContextMenuController = {
    editor.getInternalJEditorPane.setComponentPopupMenu(menu)
    ContextMenuKeyReaction.installOn(editor.getInternalJEditorPane)
    this
  }

  def uninstall(): Unit = {
    ContextMenuKeyReaction.uninstallFrom(editor.getInternalJEditorPane)
    editor.getInternalJEditorPane.setComponentPopupMenu(null)
  }

  def setAccess(access: Access): Unit = Seq(cut, paste, replace).foreach(_.setEnabled(access == Access.WRITE))

  /** The menu is the same for every appearance. */
  def setAppearance(appearance: Appearance): Unit = ()

  /** The menu is the same in every context. */
  def setContext(context: Context): Unit = ()
}

object ContextMenuController {
  def forEditor(editor: JSyndrome): ContextMenuController = new ContextMenuController(editor)
}
