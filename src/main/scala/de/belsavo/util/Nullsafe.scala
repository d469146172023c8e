package de.belsavo.util

/**
 * Fallbacks for values that may be null, mostly for Java callers.
 */
object Nullsafe {

  /**
   * @return the value, or the fallback if the value is null
   */
  def `object`[A](value: A, fallback: A): A = if (value == null) fallback else value

  /**
   * @return the array, or an empty array if it is null
   */
  def array(values: Array[AnyRef]): Array[AnyRef] = if (values == null) Array.empty[AnyRef] else values
}
