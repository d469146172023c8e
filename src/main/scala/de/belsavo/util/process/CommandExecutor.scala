/*
 * Contract for running a non-empty argument list and waiting for an Int result.
 */
package de.belsavo.util.process

import scala.util.Try
import scalaz._

trait CommandExecutor {

  def executeAndWait(command: NonEmptyList[String]): Try[Int]

}
