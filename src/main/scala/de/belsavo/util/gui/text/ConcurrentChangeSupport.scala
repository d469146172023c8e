package de.belsavo.util.gui.text

import java.util.concurrent.CopyOnWriteArrayList

import de.belsavo.util.gui.text.internal.Access

/**
 * Is told what changes in an editor; each method does nothing unless overridden.
 */
trait ConcurrentChangeListener {
  def contentChanged(content: String): Unit = ()

  def accessChanged(access: Access): Unit = ()

  def internalFrameClosing(): Unit = ()
}

/**
 * Tells its listeners what changes in an editor. Listeners may be added and told from any thread.
 */
class ConcurrentChangeSupport {
  private val listeners = new CopyOnWriteArrayList[ConcurrentChangeListener]

  def addListener(listener: ConcurrentChangeListener): Unit = listeners.add(listener)

  def contentChanged(content: String): Unit = tell(_.contentChanged(content))

  def accessChanged(access: Access): Unit = tell(_.accessChanged(access))

  def internalFrameClosing(): Unit = tell(_.internalFrameClosing())

  private def tell(message: ConcurrentChangeListener => Unit): Unit = {
    val iterator = listeners.iterator
    while (iterator.hasNext) message(iterator.next)
  }
}
