package de.belsavo.util

import scalaz._

/**
 * Holds various helper stuff for scala's Set.
 */
object Sets {

  /**
   * A Scalaz compatible Typeclass instance for scala's Set.
   * - implements interface for Monad to allow usage of ordinary map, flatMap, flatten
   * - implements interface for Traverse to allow usage of traverse, sequence
   */
  implicit object ScalazInstances extends Monad[Set] with Traverse[Set] {
    /**
     * Puts the element a into the Set.
     */
    def point[A](a: => A) = Set(a)

    /**
     * Transform each element of fa by f and join the resulting sets to one Set.
     */
    override def bind[A, B](fa: Set[A])(f: A => Set[B]) = fa flatMap f

    /**
     * Applies f to each element of as and collects the results inside F into a Set[B],
     * starting from an empty Set and adding each result via appl.apply2.
     */
    override def traverseImpl[F[_],A,B](as: Set[A])(f: A => F[B])(implicit appl: Applicative[F]): F[Set[B]] =
      // Equal results merge via +, so the output can be smaller: f mapping 1 and 2 to Some(0)
      // gives Some(Set(0)). Empty input yields point of an empty Set. Effect order depends on Set
      // iteration order.
      as.foldRight( appl.point(Set[B]()) )( (a, bs) => appl.apply2(bs, f(a))( _ + _) )

  }

}
