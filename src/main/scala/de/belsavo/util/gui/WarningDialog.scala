/*
 * Builds a modal dialog that lists each failed address as "address: message" above an OK button
 * that disposes the dialog. Enter presses OK, since it is the default button.
 */
package de.belsavo.util.gui

import java.awt.{ BorderLayout, Dialog, Window }
import java.net.URI
import javax.swing.{ JButton, JDialog, JList, JScrollPane }
import scala.collection.JavaConverters._

/**
 * A modal dialog that lists addresses that could not be retrieved, each with its error message.
 */
class WarningDialog(owner: Window, failures: java.util.Map[URI, String])
    extends JDialog(owner, "Warnung", Dialog.ModalityType.APPLICATION_MODAL) {

  setName("WarningDialog")
  /**
   * Each map entry becomes one list line, in the map's iteration order.
   */
  private val entries: Array[AnyRef] = failures.asScala.map { case (uri, message) => s"$uri: $message" }.toArray
  getContentPane.add(new JScrollPane(new JList[AnyRef](entries)), BorderLayout.CENTER)
  private val ok = new JButton("OK")
  ok.addActionListener(new java.awt.event.ActionListener {
    override def actionPerformed(e: java.awt.event.ActionEvent) = dispose()
  })
  getContentPane.add(ok, BorderLayout.SOUTH)
  getRootPane.setDefaultButton(ok)
  // pack sizes the dialog first, so it is centred on its owner at its packed size.
  pack()
  setLocationRelativeTo(owner)
}
