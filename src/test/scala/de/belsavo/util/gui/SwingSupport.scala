package de.belsavo.util.gui

import java.awt.{ Component, Container }
import javax.swing.SwingUtilities

/**
 * Runs code on the event dispatch thread and waits for conditions, for the Swing tests.
 */
object SwingSupport {

  def onEdt[A](block: => A): A = {
    var result: Either[Throwable, A] = null
    SwingUtilities.invokeAndWait(new Runnable { def run() = result = try Right(block) catch { case t: Throwable => Left(t) } })
    result.fold(throw _, identity)
  }

  def eventually(what: String, timeoutMillis: Long = 5000)(condition: => Boolean): Unit = {
    val until = System.currentTimeMillis + timeoutMillis
    while (!condition) {
      if (System.currentTimeMillis > until) throw new AssertionError(s"timed out waiting for $what")
      Thread.sleep(10)
    }
  }

  /** Presses the keys in order and releases them in reverse, as a user types a key combination. */
  def typeKeys(keys: Int*): Unit = {
    val robot = new java.awt.Robot
    keys.foreach(robot.keyPress)
    keys.reverse.foreach(robot.keyRelease)
    robot.waitForIdle()
  }

  def named[A <: Component](root: Container, name: String): A = {
    def all(c: Component): Seq[Component] = c +: (c match {
      case container: Container => container.getComponents.toSeq.flatMap(all)
      case _ => Seq()
    })
    all(root).find(_.getName == name).getOrElse(throw new AssertionError(s"no component $name")).asInstanceOf[A]
  }
}
