package de.belsavo.util.functional

/**
 * An effect on a value, see [[Option#evoke]].
 */
trait SideEffect[-T] {
  def apply(value: T): Unit
}
