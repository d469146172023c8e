/*
 * Exercises a set of utility helpers through JUnit: fault values and their rendering, two text
 * table layouts, a bounded event memory, an iterator that times its elements, nanosecond
 * formatting, and logging and statistics proxies built from an interface. Several tests steer
 * behaviour through JVM system properties. A private helper sets such a property around a block
 * and removes it afterwards, so later tests see the default. The proxy tests capture System.out or
 * read collected call counts, so their assertions depend on the order of calls within each test.
 */
package de.belsavo.util

import java.io.{ ByteArrayOutputStream, PrintStream }

import com.github.nscala_time.time.Imports._
import org.junit.Assert._
import org.junit.Test
import scalaz.Show
import scalaz.std.anyVal._

/**
 * Interface that the aspect tests wrap; the aspects accept only interface types, as the last test
 * checks.
 */
trait Greeter {
  def greet(name: String): String
}

class FaultsAndTablesTest {

  /**
   * Sets a system property only while block runs and removes it in finally, so a failing assertion
   * cannot leave it set for later tests; a value the property held before is not restored.
   */
  private def withProperty[A](name: String, value: String)(block: => A): A = {
    sys.props(name) = value
    try block finally sys.props -= name
  }

  @Test def faultJob(): Unit = {
    val cause = new IllegalStateException("broken")
    val shown = Fault.fault("failed", 42, Some(cause)).toString
    // The rendering puts the quoted message first, then the details, then stack frames prefixed
    // with "at ", so the test's own method must appear among the frames.
    assertTrue(shown, shown.startsWith("Fault: \"failed\"\n  Details: 42\n  Trace:\n    at "))
    assertTrue(shown, shown.contains("FaultsAndTablesTest.faultJob"))
    assertTrue(shown, shown.contains("\n  Caused by java.lang.IllegalStateException: broken\n      at "))
    // With the trace suppressed and no details given, only two lines remain, and the details fall
    // back to the text "no details".
    assertEquals("Fault: \"plain\"\n  Details: no details", withProperty(
      "de.belsavo.util.Fault.suppressTrace", "true")(Fault.faultN("plain").toString))
  }

  @Test def faultDropsTraceOrCauseWhileSuppressedAndEqualsByMessageAndDetails(): Unit = {
    val fault = Fault.faultN("m", Some(new RuntimeException("c")))
    // The upper-case value is expected to count as true, so the property is compared without
    // regard to case.
    val withoutCause = withProperty("de.belsavo.util.Fault.suppressCause", "TRUE")(fault.toString)
    assertTrue(withoutCause.contains("Trace:"))
    assertFalse(withoutCause.contains("Caused by"))
    val withoutTrace = withProperty("de.belsavo.util.Fault.suppressTrace", "true")(fault.toString)
    assertFalse(withoutTrace.contains("Trace:"))
    assertTrue(withoutTrace.contains("Caused by java.lang.RuntimeException: c"))

    // A def, so each call builds a fresh fault with its own trace; equality and hash code must
    // then rest only on message and details, as the hand-built fault with an arbitrary trace
    // string shows.
    def here = Fault.fault("m", 1)
    val elsewhere = Fault("m", 1, "another trace", None)
    assertEquals(here, elsewhere)
    assertEquals(here.hashCode, elsewhere.hashCode)
    assertNotEquals(here, Fault.fault("m", 2))
    assertNotEquals(here, Fault.fault("n", 1))
  }

  @Test def tabulatorJob(): Unit = {
    assertEquals(Seq(
      "+-----+---+",
      "| a   | b |",
      "+-----+---+",
      "| xyz | 1 |",
      "+-----+---+"), Table.lines(Seq("a", "b"), Seq(Seq("xyz", 1))))
    assertEquals(Seq(
      "a    b",
      "-------",
      "xyz  1"), Usage.lines(Seq("a", "b"), Seq(Seq("xyz", 1))))
  }

  @Test def tabulatorEmptyDataAndNullCells(): Unit = {
    // No rows yield no lines at all, not even the header frame.
    assertEquals(Seq(), Table.lines(Seq("a"), Seq()))
    // An empty header list drops the header and every border line, leaving only the data rows; a
    // null cell counts as zero width, which gives the two blanks in the last column.
    assertEquals(Seq("| a |  |"), Table.lines(Seq(), Seq(Seq("a", null))))
    assertEquals(Seq("|   | b |", "| a | c |"), Table.lines(Seq(), Seq(Seq(null, "b"), Seq("a", "c"))))
  }

  @Test def pastJob(): Unit = {
    // Capacity one: remembering a second event evicts the first, after which instantOf returns
    // None.
    val past = Past.consideringNoMoreEventsThan[String](1)
    val before = DateTime.now
    past.remember("a")
    assertTrue(past.contains("a"))
    // The instant is taken when remember runs, so it cannot precede the time read just before.
    assertFalse(before.isAfter(past.instantOf("a").get))
    past.remember("b")
    assertFalse(past.contains("a"))
    assertTrue(past.contains("b"))
    assertEquals(None, past.instantOf("a"))

    val shortPast = Past.rememberingEventsFor[String](Duration.millis(50))
    shortPast.remember("a")
    assertTrue(shortPast.contains("a"))
    // Sleeps twice the 50 ms retention so the entry has surely expired.
    Thread.sleep(100)
    assertFalse(shortPast.contains("a"))
  }

  @Test def throughputIteratorJob(): Unit = {
    val iterator = new ThroughputIterator(Iterator(1, 2, 3))
    // Before any element has been iterated there are no timings, and stats returns a fixed
    // message.
    assertEquals("No statistics available", iterator.stats)
    assertEquals(List(1, 2, 3), iterator.toList)
    val stats = iterator.stats
    assertTrue(stats, stats.matches(
      "Iterated over 3 elements\\. Total: [0-9.]+ [nµm]?s\\. Average / Median: [0-9.]+ [nµm]?s / [0-9.]+ [nµm]?s per element or \\d+ elements per second\\."))
  }

  @Test def stopwatchFormatsNanosInTheLargestUnit(): Unit = {
    assertEquals("999 ns", Stopwatch.formatNanos(999))
    // 1500 ns becomes 1.5 µs with three decimals; the expected strings are built with
    // String.format so the decimal separator follows the default locale.
    assertEquals(String.format("%.3f µs", Double.box(1.5)), Stopwatch.formatNanos(1500))
    assertEquals(String.format("%.3f ms", Double.box(2)), Stopwatch.formatNanos(2000000))
    assertEquals(String.format("%.3f s", Double.box(3)), Stopwatch.formatNanos(3000000000L))
  }

  private val greeter = new Greeter { def greet(name: String) = s"hello $name" }

  @Test def loggingAspectJob(): Unit = {
    val out = new ByteArrayOutputStream
    val original = System.out
    System.setOut(new PrintStream(out, true))
    // System.out is restored in finally even if the proxy call throws; the autoflushing
    // PrintStream makes sure the proxy's log line reaches the buffer.
    val result = try LoggingAspect.treatedAs(classOf[Greeter]).wrap(greeter).greet("you") finally System.setOut(original)
    assertEquals("hello you", result)
    val line = out.toString.trim
    assertTrue(line, line.matches(
      "DEBUG \\[.+\\] de\\.belsavo\\.util\\.FaultsAndTablesTest\\.loggingAspectJob:\\d+ - Calling .*\\.greet\\(you\\)"))
  }

  @Test def statisticsAspectJob(): Unit = {
    // wrap returns a pair: the proxy and the collector of call statistics.
    val wrapped = StatisticsAspect.treatedAs(classOf[Greeter]).wrap(greeter)
    val proxy = wrapped._1
    assertEquals(List("hello a", "hello b"), List("a", "b").map(proxy.greet))
    // The toString call through the proxy is counted too, which produces the third stats line.
    proxy.toString
    val lines = wrapped._2.stats.split("\n")
    // Four lines: each called method gets a count line followed by one caller line.
    assertEquals(4, lines.length)
    assertTrue(lines(0), lines(0).matches("2 times: greet"))
    assertTrue(lines(1), lines(1).matches("  by de\\.belsavo\\.util\\.FaultsAndTablesTest.*statisticsAspectJob.*:\\d+"))
    assertTrue(lines(2), lines(2).matches("1 times: toString"))
  }

  @Test def aspectsRefuseNonInterfaceTypes(): Unit = {
    // String is a class, not an interface, so both aspects must reject it in treatedAs with an
    // IllegalArgumentException.
    for (wrap <- Seq(() => LoggingAspect.treatedAs(classOf[String]), () => StatisticsAspect.treatedAs(classOf[String])))
      try { wrap(); fail() } catch { case e: IllegalArgumentException => assertTrue(e.getMessage.contains("must be an interface")) }
  }
}
