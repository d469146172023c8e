/*
 * Helpers that apply functions to values, including partial handlers that tolerate unmatched
 * input.
 */
package de

package object belsavo {

  type =/>[-A, +B] = PartialFunction[A, B]

  def let[A, B](a: A)(f: A => B): B = f(a)

  def init[A](a: A)(f: A => Unit): A = {
    f(a)
    a
  }

  /**
   * Unmatched inputs hit the catch-all case and do nothing instead of throwing a MatchError.
   */
  def ignoringAnyOther[A](f: A =/> Unit): A => Unit = f orElse { case _ => }

  def ignoreAnyOther[A](a: A)(f: A =/> Unit): Unit = ignoringAnyOther(f)(a)
}
