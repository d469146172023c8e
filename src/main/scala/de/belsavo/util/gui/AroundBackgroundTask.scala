package de.belsavo.util.gui

import javax.swing._

import de.belsavo.init
import de.belsavo.util._

/**
 * Do something while a background task is running.
 */
trait AroundBackgroundTask { 
    /**
     * Do something at the start of the task
     */
    def onTaskStart: Unit
    /**
     * Do something at the completion of the task
     */
    def onTaskComplete: Unit
}

object BackgroundTaskWithoutFeedback extends AroundBackgroundTask {
    override def onTaskStart = {}
    override def onTaskComplete = {}
}

/**
 * Display a wait cursor if a process takes longer than a given time. 
 */
trait DelayedBlockingWithWaitCursor extends AroundBackgroundTask {
    import scala.concurrent.duration._
    import java.awt.event._
    
    def container: RootPaneContainer
    def delay = 250.millis
    
    /**
     * Built while the trait initializes, so container must already return a non-null value by
     * then. A val set in a subclass body is still null at this point.
     */
    private val ui = new DelayedWaitCursor(container, delay)
    
    /**
     * Input is blocked at once, but the cursor changes only if the task outlasts delay.
     */
    override def onTaskStart = ui.blockMouseInputNowAndShowWaitCursorAfterDelay
    override def onTaskComplete = ui.showDefaultCursorAndUnblockMouseInput
    
    private class DelayedWaitCursor(container: RootPaneContainer, delay: FiniteDuration) {
        import LengthyTask.{showGlassPane, setWaitCursor, setDefaultCursor}
        private val timer = init(new Timer(delay.toMillis.toInt, new ActionListener {
            override def actionPerformed(e: ActionEvent) = setWaitCursor(container)
        })) { t =>
            // Fires once per start, so the wait cursor is set at most once per task.
            t.setRepeats(false)
            t.setCoalesce(false)
        }
        
        def blockMouseInputNowAndShowWaitCursorAfterDelay {
            showGlassPane(container)
            timer.start()
        }
        def showDefaultCursorAndUnblockMouseInput {
            // Stopped first, so a timer that has not yet fired cannot set the wait cursor after
            // the default is restored.
            timer.stop()
            setDefaultCursor(container)
        }
    }
}
