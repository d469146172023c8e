package de.belsavo.util

/**
 * Checks of arguments and state, usable from Scala and (as static methods) from Java.
 */
object Precondition {

  /**
   * @throws IllegalArgumentException with the message, if the condition does not hold
   */
  def require(condition: Boolean, message: String): Unit =
    if (!condition) throw new IllegalArgumentException(message)

  /**
   * @throws IllegalArgumentException with the message, if the value is null
   */
  def requireNotNull(value: Any, message: String): Unit = require(value != null, message)

  /**
   * @throws IllegalStateException with the message, if the condition does not hold
   */
  def requireState(condition: Boolean, message: String): Unit =
    if (!condition) throw new IllegalStateException(message)
}
