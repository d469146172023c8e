package de.belsavo.util.functional

import com.google.common.base.Function

/**
 * Maps a function over items: {{{ Mappable.map(f).over(items) }}}
 */
final class Mappable[A, B] private (f: Function[_ >: A, B]) {

  /**
   * @return the list of f's results, in the order of the items
   */
  def over(items: java.lang.Iterable[_ <: A]): java.util.List[B] = {
    val results = new java.util.ArrayList[B]
    val iterator = items.iterator
    while (iterator.hasNext) results.add(f.apply(iterator.next))
    results
  }
}

object Mappable {
  def map[A, B](f: Function[_ >: A, B]): Mappable[A, B] = new Mappable(f)
}
