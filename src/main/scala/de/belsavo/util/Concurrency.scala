package de.belsavo.util

import java.util.concurrent.atomic.AtomicReference

object Concurrency {

  /** Atomically updates the given atomic reference with the given update function.
    * The update function might be applied multiple times to accommodate for other threads also
    * transforming the atomic reference concurrently. Returns the successfully stored updated value. */
  @annotation.tailrec
  def cas[A](ref: AtomicReference[A])(update: A => A): A = {
    val former = ref.get
    val updated = update(former)
    // compareAndSet compares references, not equals; a lost race reruns update on the fresh value.
    if (ref.compareAndSet(former, updated)) updated
    else cas(ref)(update)
  }
}
