package de.belsavo.util

object Stopwatch {

  /**
   * @return the duration in the largest unit that keeps it at one or more: ns, µs, ms or s,
   *         such as "1.500 ms" for 1,500,000 nanoseconds
   */
  def formatNanos(nanos: Long): String =
    if (math.abs(nanos) >= 1000000000L) f"${nanos / 1e9}%.3f s"
    else if (math.abs(nanos) >= 1000000L) f"${nanos / 1e6}%.3f ms"
    else if (math.abs(nanos) >= 1000L) f"${nanos / 1e3}%.3f µs"
    else s"$nanos ns"
}
