package de.belsavo.util.process

import org.apache.log4j.Logger

import scala.sys.process.Process
import scala.sys.process.ProcessLogger
import scala.sys.process.stringSeqToProcess
import scala.util.Try

import scalaz.NonEmptyList

/**
 * A [[CommandExecutor]] implementation that starts an external process that resembles the command and waits for its completion.
 * This implementation uses Scala's [[scala.sys.process.Process]] class for executing the command in a separate process.
 */
class ForkedCommandExecutor private (loggerFactory: NonEmptyList[String] => ProcessLogger) extends CommandExecutor {

  /**
   * @inheritdoc
   */
  override def executeAndWait(command: NonEmptyList[String]): Try[Int] =
    // A non-zero exit code still comes back as Success; Failure only arises when starting the
    // process throws.
    Try(command.list.!(loggerFactory(command)))

  /**
   * Returns once the process has started, so its output reaches the logger after this call
   * returns.
   */
  def executeAsync(command: NonEmptyList[String]): Try[Process] =
    Try(command.list.run(loggerFactory(command)))

}

/**
 * Extending the function type lets the companion itself be passed wherever an executor factory is
 * expected.
 */
object ForkedCommandExecutor extends ((NonEmptyList[String] => ProcessLogger) => ForkedCommandExecutor) {

  /**
   * Creates a new [[ForkedCommandExecutor]].
   *
   * @param loggerFactory A factory for [[scala.sys.process.ProcessLogger]] objects configured to receive the messages produced by the resulting process.
   *
   */
  def apply(loggerFactory: NonEmptyList[String] => ProcessLogger): ForkedCommandExecutor = new ForkedCommandExecutor(loggerFactory)

  /**
   * Creates a new [[ForkedCommandExecutor]] that will pass all messages that the spawned process generates to stdout/stderr
   * to log4j, as done by [[log4jLogging]].
   */
  def loggingExecutor: ForkedCommandExecutor = apply(log4jLogging)

  /**
   * Creates a new [[scala.sys.process.ProcessLogger]] that passes all messages that the executed process creates
   * to the standard log4j logger.
   * Stdout messages are passed on with log level INFO whereas Stderr messages cause a log with level ERROR.
   * The process's name is prepended to every log message.
   */
  def log4jLogging(command: NonEmptyList[String]): ProcessLogger = prefixedLogger { f => prefix(command.head)(f) }

  /**
   * The same wrapper is applied to both streams, so stdout and stderr lines get identical
   * formatting.
   */
  private def prefixedLogger(f: (String => Unit) => (String => Unit)) = ProcessLogger(f(logger.info(_:String)), f(logger.error(_:String)))

  private val logger = Logger.getLogger(getClass)

  /**
   * Only the command's first element is used; for ["ls", "-l"] the message "x" is logged as "ls:
   * x".
   */
  private def prefix(pre: String)(f: String => Unit)(message:String) : Unit = f(s"$pre: $message")
}
