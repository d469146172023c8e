package de.belsavo.util

import scala.collection.generic.CanBuildFrom
import scala.language.higherKinds

object Traversables {
	/**
	 * This implicit provides some operators on Traversables.
	 * 
	 * @define coll `RichTraversable`
	 */
	implicit class RichTraversable[A, B[_]](val as: B[A])(implicit evidence: B[A] => Traversable[A]) {
		/**
		 * Lets the context bound on C demand a builder that yields B[(A, C)], so the product keeps
		 * the receiver's collection type.
		 */
		type Builder[C] = CanBuildFrom[B[A], (A, C), B[(A, C)]]
		
		/** Returns the cartesian product of the two collections.
		 *  
		 *  @param cs the `$coll` with which to create the product
		 *  @return   the cartesian product as a new `$coll` composed of pairs of
		 *            elements `(a, c)` where `a` is from the original `$coll` and
		 *            `c` is from the `$coll` provided as argument.
		 *
		 *  @example  `Vector(1, 2) ⨯ Set('a', 'b') == Vector((1, 'a'), (1, 'b'), (2, 'a'), (2, 'b'))`
		 *  @usecase  def ⨯ [C](cs: Traversable[C]): B[(A, C)]
		 */
		def ⨯ [C: Builder](cs: Traversable[C]): B[(A, C)] = (as flatMap (a => cs map ((a, _)))) (scala.collection.breakOut)
		
		/** Returns the cartesian product of the two collections.
		 *  
		 *  @param cs the `$coll` with which to create the product
		 *  @return   the cartesian product as a new `$coll` composed of pairs of
		 *            elements `(a, c)` where `a` is from the original `$coll` and
		 *            `c` is from the `$coll` provided as argument.
		 *  
		 *  @example  `Vector(1, 2) cross Set('a', 'b') == Vector((1, 'a'), (1, 'b'), (2, 'a'), (2, 'b'))`
		 *  @usecase  def cross [C](cs: Traversable[C]): B[(A, C)]
		 */
		def cross [C: Builder](cs: Traversable[C]): B[(A, C)] = ⨯(cs)
	}
}
