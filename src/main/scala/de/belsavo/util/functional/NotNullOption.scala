package de.belsavo.util.functional

import scalaz._
import scalaz.syntax.functor._

/**
 * NotNullOption is an alternative implementation of Option (Maybe).
 *
 * Consider the following usage of Option:
 * {{{
 * Option( possiblyNullValue ) match {
 *   case None => ... do something
 *   case Some( v ) => ... do something else
 * }
 * }}}
 *
 * Due to the claimed preservation of null-semantics this is equivalent to the following pattern of use
 *
 * {{{
 *   if (possiblyNullValue != null) ... do something else
 *   else ... do something
 * }}}
 *
 * For some expressions with side effects (e.g. Iterator) this is highly error prone and the first (pseudo) pattern
 * should be completely avoided.
 *
 * NotNullOption does not allow for the construction of a NotNullSome with null as its value.
 * Instead a NotNullNone is contructed.
 * This prevents the problem in the first place. Since exceptional cases (Some(null)) do not exist.
 */

object NotNullOption {
  def apply[T]( value: T ): NotNullOption[T] = {
    if (value == null) NotNullNone
    else NotNullSome( value )
  }

  /**
   * Some(null) also becomes NotNullNone.
   */
  def fromOption[T]( o: scala.Option[T] ) = o map { v => NotNullOption( v ) } getOrElse NotNullNone

  implicit val nnoHInstances = new MonadPlus[NotNullOption] with Optional[NotNullOption] with Traverse[NotNullOption] {
    // from Monad
    def point[A]( a: => A ): NotNullOption[A] = NotNullOption( a )
    // from Bind (through Monad)
    def bind[A, B]( fa: NotNullOption[A] )( f: (A) => NotNullOption[B] ): NotNullOption[B] = {
      fa match {
        case NotNullNone => NotNullNone
        case NotNullSome( v ) => f( v )
      }
    }
    // from PlusEmpty
    def empty[A]: NotNullOption[A] = NotNullNone
    // from Plus
    def plus[A]( a: NotNullOption[A], b: => NotNullOption[A] ): NotNullOption[A] = orElse( a )( b )
    // from Optional
    def pextract[B, A]( fa: NotNullOption[A] ): NotNullOption[B] \/ A =
      fa match {
        case NotNullNone => -\/( NotNullNone )
        case NotNullSome( value ) => \/-( value )
      }

    // from Traverse
    def traverseImpl[G[_]: Applicative, A, B]( fa: NotNullOption[A] )( f: (A) => G[B] ): G[NotNullOption[B]] =
      fa match {
        // Wrapping via apply means a null result inside G becomes NotNullNone rather than failing
        // the require.
        case NotNullSome( a ) => f( a ) map { NotNullOption( _ ) }
        case NotNullNone => Applicative[G].point( NotNullNone )
      }
  }

  implicit def nnoMonoid[A]( implicit sem: Semigroup[A] ) = new Monoid[NotNullOption[A]] {
    def zero: NotNullOption[A] = NotNullNone

    // f2 is forced whenever it is consulted; a NotNullNone f2 leaves f1 unchanged.
    def append( f1: NotNullOption[A], f2: => NotNullOption[A] ): NotNullOption[A] =
      f1 match {
        case NotNullSome( v1 ) =>
          f2 match {
            // Goes through apply rather than NotNullSome, so a semigroup that returns null gives
            // NotNullNone instead of throwing.
            case NotNullSome( v2 ) => NotNullOption( sem.append( v1, v2 ) )
            case NotNullNone => f1
          }
        case NotNullNone => f2
      }
  }

  /**
   * Uses universal equality, which for the case class compares the wrapped values with ==.
   */
  implicit def nnoEqual[A] = Equal.equalA[NotNullOption[A]]
}

sealed trait NotNullOption[+T] {
  def fold[U]( fempty: => U, fsome: T => U ): U
}

case object NotNullNone extends NotNullOption[Nothing] {
  override def fold[U]( fempty: => U, fsome: Nothing => U ): U = fempty
}

case class NotNullSome[T]( value: T ) extends NotNullOption[T] {
  // Direct construction with null throws IllegalArgumentException, so null inputs must go through
  // NotNullOption.apply, which yields NotNullNone instead.
  require( value != null, "NotNullSome must not be instantiated with a null value." )

  override def fold[U]( fempty: => U, fsome: T => U ): U = fsome( value )
}
