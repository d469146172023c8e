package de.belsavo

import scala.concurrent.{ ExecutionContext, Future }
import scala.util.control.NonFatal
import org.apache.commons.lang3.SystemUtils.{ IS_OS_LINUX, IS_OS_WINDOWS }
import org.apache.log4j.Logger
import scala.concurrent.duration.Duration
import scalaz.{-\/, \/, \/-}

package object util {

  final implicit class ScalaOptionToJavaOption[A](val wrapped: Option[A]) extends AnyVal {

    /**
     * Transforms a [[scala.Option]] to a [[de.belsavo.util.functional.Option]]
     */
    def asJava: de.belsavo.util.functional.Option[A] = wrapped match {
      case Some(a) => de.belsavo.util.functional.Option.some(a)
      case None    => de.belsavo.util.functional.Option.none[A]
    }
  }

  final implicit class ScalaEitherToJavaOption[A, B](val wrapped: Either[A, B]) extends AnyVal {

    /**
     * Transforms a [[scala.Either]] to a [[de.belsavo.util.functional.Either]]
     */
    def asJava: de.belsavo.util.functional.Either[A, B] = wrapped match {
      case Left(l)  => de.belsavo.util.functional.Either.left[A, B](l)
      case Right(r) => de.belsavo.util.functional.Either.right[A, B](r)
    }
  }

  /**
   * Makes nullsafe usage of unsafe code (e.g. java code)
   */
  def nullsafe[A, B](b: B)(fail: => A): A \/ B = if (b == null) -\/(fail) else \/-(b)

  final implicit class EnrichedDuration(val wrapped: Duration) extends AnyVal {

    /**
     * Thread.sleep which reads good: Sleep for 10.milliseconds, duration.sleep, ...
     */
    def sleep: Unit = wrapped.unit.sleep(wrapped.length)
  }

  /**
   * Factory for [[scala.concurrent.Future]]s which log any non-fatal failure.
   */
  object FutureWithSideEffects {

    private[this] lazy val logger = Logger.getLogger(getClass)

    /**
     * Starts the given computation as a Future and logs its failure,
     * if it fails with a non-fatal exception.
     *
     * @param f the code to be evaluated in an asynchronous manner.
     * @param executor the execution context which will execute the code.
     * @return the started Future.
     */
    def apply[A](f: => A)(implicit executor: ExecutionContext): Future[A] = {
      val fu = Future(f)
      // The rethrow inside the callback does not change fu. Callers get the same future with its
      // original failure.
      fu.onFailure {
        case NonFatal(e) => {
          logger.error(e.getMessage, e)
          throw e
        }
      }
      fu
    }
  }

  /**
   * Sets the seed source of the standard pseudo random number generator to urandom
   */
  def initializeSeedForPseudoRandomNumberGenerator = {
    // Only Linux and Windows set the property. Other systems keep the JVM default seed source.
    if (IS_OS_LINUX) {
      sys.props += "java.security.egd" -> "file:/dev/./urandom"
    } else if (IS_OS_WINDOWS) {
      sys.props += "java.security.egd" -> "file:/dev/urandom"
    }
  }

  /**
   * Retries the given Block several times before giving up.
   * The Failure which triggers the retry may be alter by passing in another partial function.
   */
  def retry[A](maxNumberOfAttempts: Int, timeBetweenRetries: Duration, p: Throwable =/> Boolean = { case NonFatal(_) => true })(block: => A): A = {
    // Attempts count from 1. Every attempt below maxNumberOfAttempts catches, and the last one
    // lets its exception escape. With 3, attempts 1 and 2 may retry and attempt 3 throws. A limit
    // of 1 or less runs the block once with no retry.
    def recursiveRetry(currentRetryCount: Int): A = {
      if (currentRetryCount >= maxNumberOfAttempts) {
        block
      } else {
        try {
          block
        } catch {
          // Throwables outside p's domain, or mapped to false, propagate at once without sleeping.
          // By default only NonFatal ones are retried.
          case t: Throwable if p.lift(t).getOrElse(false) => {
            // The pause falls only between attempts, never after the final one.
            timeBetweenRetries.sleep
            recursiveRetry(currentRetryCount + 1)
          }
        }
      }
    }

    recursiveRetry(1)
  }
}
