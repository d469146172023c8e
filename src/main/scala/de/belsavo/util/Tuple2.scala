package de.belsavo.util

/**
 * A Scala pair that Java code can build with Tuple2.of(a, b).
 */
class Tuple2[+A, +B](a: A, b: B) extends scala.Tuple2[A, B](a, b)

object Tuple2 {
  def of[A, B](a: A, b: B): Tuple2[A, B] = new Tuple2(a, b)
}
