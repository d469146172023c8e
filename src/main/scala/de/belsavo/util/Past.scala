package de.belsavo.util

import com.google.common.cache.{ Cache, CacheBuilder }

/** Do we remember an event (usually identified by a key)?
 *
 *  Uses a Guava cache to expire memorized events. 
 */
class Past[A <: AnyRef] private (evictionPolicy: CacheBuilder[Object, Object] => CacheBuilder[Object, Object]) {
   import com.github.nscala_time.time.Imports._
   import java.util.concurrent.ConcurrentMap

   private val cache: Cache[A, DateTime] =
      evictionPolicy(CacheBuilder.newBuilder()).
         build[A, DateTime]()
   private val cacheMap: ConcurrentMap[A, DateTime] = cache.asMap

   /** Did we encounter the same event `a` not too long ago? */
   def contains(a: A): Boolean = cacheMap containsKey a

   /** Timestamp of the memorized event `a`. */
   def instantOf(a: A): Option[DateTime] = Option(cache getIfPresent a)

   /** Memorize event `a` and return this Past. */
   def remember(a: A): this.type = {
      // Overwrites any earlier timestamp; with expireAfterWrite this restarts the event's expiry
      // window.
      cache.put(a, DateTime.now)
      this
   }
}

/** Factory functions for Past structures. */
object Past {
   import com.github.nscala_time.time.Imports._
   import java.util.concurrent.TimeUnit.MILLISECONDS

   /** Memorizes no more than `n` events. */
   def consideringNoMoreEventsThan[A <: AnyRef](n: Long): Past[A] =
      // Guava rejects a negative n; with zero, nothing is remembered.
      new Past(_.maximumSize(n))

   /** Memorizes events for duration `d`. */
   def rememberingEventsFor[A <: AnyRef](d: Duration): Past[A] =
      // Sub-millisecond precision is dropped; Guava rejects a negative duration.
      new Past(_.expireAfterWrite(d.millis, MILLISECONDS))
}
