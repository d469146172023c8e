package de.belsavo.util

import scalaz.{-\/, \/-, \/}

trait LowerPriorityExtendLeft {
  /**
   * Exposes Out as a type parameter so recursive implicit search can chain result types.
   */
  type ExtendLeftAux[B, A, X] = ExtendLeft[B, A] { type Out = X }

  /**
   * Any type can be extended to the left with anything to yield a disjunction.
   */
  implicit def plainValueCanBeExtendedToTheLeft[B, A]: ExtendLeftAux[B, A, B \/ A] = new PlainValueCanBeExtendedToTheLeft

  class PlainValueCanBeExtendedToTheLeft[B, A] extends ExtendLeft[B, A] {
    type Out = B \/ A

    def right(a: A): Out = \/-(a)

    def left(b: B): Out = -\/(b)
  }
}
