package de.belsavo.util

/**
 * A value that can give a copy of itself.
 */
trait Copyable[T] {
  def copy(): T
}
