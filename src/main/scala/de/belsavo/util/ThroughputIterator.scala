package de.belsavo.util;

/**
 * This is a wrapper around any standard iterator which collects some performance
 * data while iterating. The stats can be retrieved after the iterator is empty.
 * Be aware that the timing is distorted by the additional timing collecting operations 
 *  
 * Usage: 
 * // Wrap your i in a ThroughputIterator ti
 * // Iterate through the ti
 * // Call ti.stats to get performance info
 */
class ThroughputIterator[A](iter: Iterator[A]) extends Iterator[A] {
  private var start = Long.MaxValue
  private var last = start
  private var end = start
  private val times = java.util.Collections.synchronizedList(new java.util.ArrayList[Long])

  reset

  def reset = {
    start = System.nanoTime
    last = start
    end = Long.MaxValue
    times.clear
  }

  def stop = {
    // Only the first call records end, so repeated hasNext checks after exhaustion keep the
    // original time.
    if (end == Long.MaxValue) end = System.nanoTime
  }

  override def hasNext: Boolean = {
    val n = iter.hasNext
    if (!n) stop
    n
  }
  override def next(): A = {
    val element = iter.next
    val now = System.nanoTime
    // Each entry is the gap since the previous next or reset, so it includes the caller's work
    // between calls.
    times.add(now - last)
    last = now
    element
  }
  def stats: String = {
    stop
    val duration = end - start
    if (start == Long.MaxValue || times.isEmpty) {
      "No statistics available"
    } else {
      import scala.collection.JavaConverters._
      val avg = (times.asScala.sum.toDouble / times.size.toDouble)
      val avgS = Stopwatch.formatNanos(math.round(avg))
      val med = math.round(median(times.asScala.map(_.toDouble)))
      val medS = Stopwatch.formatNanos(med)
      // Duration is in nanoseconds: 500 elements over 250,000,000 ns gives 2000 per second.
      val elementsPerSecond = times.size.toDouble / duration.toDouble * 1000 * 1000 * 1000
      f"Iterated over ${times.size}%d elements. Total: ${Stopwatch.formatNanos(duration)}%s. Average / Median: ${avgS}%s / ${medS}%s per element or $elementsPerSecond%.0f elements per second."
    }
  }
  private def median(s: Seq[Double]) = {
    val (lower, higher) = s.sortWith(_ < _).splitAt(s.size / 2)
    // Needs non-empty input, which stats ensures. With four values the middle two are averaged.
    if (s.size % 2 == 0) (lower.last + higher.head) / 2.0 else higher.head
  }
}
