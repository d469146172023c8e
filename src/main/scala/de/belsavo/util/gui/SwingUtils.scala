/*
 * Swing helpers that fix or equalize component sizes, place and find windows, and check that code
 * runs on the event dispatch thread. An ExecutionContext that queues every task with invokeLater
 * lets a background Future's completion callbacks run on the event dispatch thread, wrapped by
 * start and complete hooks whose errors reach an error handler. Fonts are changed by deriving from
 * the component's current font.
 */
package de.belsavo.util.gui

import java.awt.{Window, Component, Dimension, Graphics, Graphics2D, Color}
import java.util.concurrent.Executor

import javax.swing.{SwingUtilities, JComponent, JLabel}

import scala.concurrent.{Future, ExecutionContext}
import scala.util.control.NonFatal
import scala.util.{Success, Failure}

/**
 * Helpful things for Swing such as
 *   - methods for EDT handling,
 *   - helpers for sizing and placing components.
 */
object SwingUtils {

  /**
   * Setting minimum, preferred, maximum and current size to the same value leaves layout managers
   * that respect these bounds no room to resize.
   */
  def fixSize(comp : Component, size : Dimension): Unit =
    { comp.setMinimumSize(size);  comp.setPreferredSize(size); comp.setMaximumSize(size); comp.setSize(size) }

  def centerOnDevice(window : Window) : Unit = {
    // A null reference centers the window on the screen.
    window.setLocationRelativeTo(null)
  }

  def windowOf(comp : Component) : Window = comp match {
    case w : Window => w
    // Components not yet inside a window yield null.
    case c          => SwingUtilities.windowForComponent(c)
  }

  /** Gives all passed components the largest preferred width and height among them. */
  def linkPreferredSizes(components : Component*) : Unit = {
    // Example: preferred sizes 80x20 and 50x30 give every component 80x30. All components receive
    // this same Dimension instance.
    val maxPreferred = new Dimension(0, 0)
    components.foreach { component =>
      val size = component.getPreferredSize
      maxPreferred.width = Math.max(maxPreferred.width, size.width)
      maxPreferred.height = Math.max(maxPreferred.height, size.height)
    }
    components foreach { _.setPreferredSize(maxPreferred) }
  }

  /** Asserts that the current thread is the event dispatch thread */
  def assumeEDT[A](computation: => A): A =
  {
    // Being by-name, the computation is not evaluated when the check fails.
    assume(SwingUtilities.isEventDispatchThread, "computation should run inside the event dispatch thread but was " + Thread.currentThread())
    computation
  }

  val edtExecutionContext : ExecutionContext = ExecutionContext.fromExecutor(new Executor {
    def execute(command : Runnable) : Unit = SwingUtilities.invokeLater(command)
  })

  /**
   * onTaskStart runs on the event dispatch thread before the handlers are registered, blocking a
   * caller on another thread until it finishes.
   */
  def processInBackgroundAndHandleResultsInGUIThread[T](future : Future[T], successHandler : T => Unit, around : AroundBackgroundTask, errorHandler : Throwable => Unit) : Unit =
  {
    val andHandleNonFatalExceptions : PartialFunction[Throwable, Unit] = { case NonFatal(e) => errorHandler(e) }

    try if (SwingUtilities.isEventDispatchThread)
          around.onTaskStart
        else
          SwingUtilities.invokeAndWait(new Runnable { def run() = around.onTaskStart })
    catch andHandleNonFatalExceptions
    finally {
      // Registered in finally so completion handling happens even if onTaskStart threw.
      future.onComplete({
        case Success(value) =>
          try {
            try {
              around.onTaskComplete
            }
            catch andHandleNonFatalExceptions
          }
          finally
            // Runs even when onTaskComplete failed.
            try successHandler(value) catch andHandleNonFatalExceptions
        case Failure(t) =>
          try around.onTaskComplete catch andHandleNonFatalExceptions
          finally errorHandler(t)
      })(edtExecutionContext)
    }
  }

  /** modifies an already existing font.
      @param size new size
      @param color new text color
   */
  def modifyFont(style : Option[Int] = None, size : Option[Float] = None, color : Option[Color] = None)(comp : JComponent): Unit =
  {
    val originalFont = comp.getFont
    // An Int picks the style overload of deriveFont and a Float the size overload.
    val styledFont = style map originalFont.deriveFont getOrElse originalFont
    val sizedFont = size map styledFont.deriveFont getOrElse styledFont
    comp setFont   sizedFont
    color.foreach( comp setForeground _ )
  }

  /** Creates a new JLabel with the given caption and bold font. */
  def boldLabel(caption : String) = de.belsavo.init(new JLabel(caption))( modifyFont(style = Some(java.awt.Font.BOLD)) )

  /**
   * Throws ClassCastException if the Graphics is not a Graphics2D.
   */
  def in2D[A](g : Graphics)(f : Graphics2D => A) : A = f(g.asInstanceOf[Graphics2D])

}
