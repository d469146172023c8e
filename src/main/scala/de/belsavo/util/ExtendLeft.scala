package de.belsavo.util

import scalaz.{-\/, \/-, \/}

/**
 * Type class that determines for two types `B` and `A` whether we can extend `B`
 * to the left to obtain a type that can hold either a `B` or an `A`.
 */
trait ExtendLeft[B, A] {
  /**
   * The type that is an extension of `B` to hold also `A`s
   */
  type Out

  /**
   * Obtain an `Out` value that holds right values (to be treated as A's)
   */
  def right(a: A): Out

  /**
   * Obtain an `Out` value that holds left values
   */
  def left(b: B): Out
}

/**
 * Inheriting the plain-value instance gives it lower priority, so disjunctions resolve to the
 * recursive instance instead of being wrapped again.
 */
object ExtendLeft extends LowerPriorityExtendLeft {
  /**
   * A disjunction can be extended to the left.
   * The resulting extended disjunction will have the same `right` as the given disjunction.
   * The `left`s of the extended disjunction will be extended `left`s of the given disjunction.
   */
  implicit def disjunctionCanBeExtendedToTheLeft[C, B, A, X](implicit evidence: ExtendLeftAux[C, B, X]): ExtendLeftAux[C, B \/ A, X \/ A] =
    new DisjunctionCanBeExtendedToTheLeft[C, B, A, X](evidence)

  class DisjunctionCanBeExtendedToTheLeft[C, B, A, X](extend: ExtendLeftAux[C, B, X]) extends ExtendLeft[C, B \/ A] {
    type Out = X \/ A

    /**
     * With plain evidence, Out is (C \/ B) \/ A: -\/(b) becomes -\/(\/-(b)), while \/-(a) stays
     * unchanged.
     */
    def right(ab: B \/ A): Out = ab.fold(b => -\/(extend.right(b)), \/-(_))

    def left(c: C): Out = -\/(extend.left(c))
  }
}
