/*
 * Tests functional helpers: converters between Scala Option and Either and the project's
 * Java-facing Option and Either, a null-free option with scalaz Traverse and Monoid instances,
 * small package-level combinators, retry, futures with side effects, and Set and cross-product
 * helpers. A private helper asserts that a block throws a given exception type. The tests that use
 * futures import the global execution context locally and wait at most five seconds.
 */
package de.belsavo.util

import java.util.concurrent.atomic.{ AtomicInteger, AtomicReference }

import de.belsavo.{ ignoreAnyOther, ignoringAnyOther, init, let }
import de.belsavo.util.functional.{ Either => JEither, Functions, NotNullNone, NotNullOption, NotNullSome, Option => JOption, SideEffect }
import org.junit.Assert._
import org.junit.Test
import scalaz.{ -\/, \/, \/-, Monoid, Traverse }
import scalaz.std.list._
import scalaz.std.anyVal._
import scalaz.std.option._

import scala.concurrent.{ Await, ExecutionContext, Future }
import scala.concurrent.duration._

class FunctionalTest {

  /**
   * Runs block and fails unless it throws an instance of kind; because only matching types are
   * caught, other throwables, and the AssertionError from fail itself, propagate.
   */
  private def throws[T <: Throwable](kind: Class[T])(block: => Any): Unit =
    try { block; fail(s"expected ${kind.getSimpleName}") } catch { case t: Throwable if kind.isInstance(t) => }

  @Test def optionAndEitherJob(): Unit = {
    assertEquals(JOption.some(1), Some(1).asJava)
    // A Scala None converts to the Java-facing none.
    assertTrue((None: scala.Option[Int]).asJava.isNone)
    assertEquals("l", (Left("l"): scala.Either[String, Int]).asJava.left)
    assertEquals(2, (Right(2): scala.Either[String, Int]).asJava.right)
    assertEquals(Some(3), JOption.fromScala(Some(3)).asScala)
    assertEquals("x", Functions.value("x")())
    // Applying NotNullOption to a non-null value builds NotNullSome.
    assertEquals(NotNullSome(1), NotNullOption(1))
  }

  @Test def optionConvertersJob(): Unit = {
    import OptionConverters.RichOption
    assertEquals(java.util.Optional.of("a"), new RichOption(Some("a")).asJava)
    assertEquals(java.util.Optional.empty(), new RichOption(None).asJava)
  }

  @Test def optionRules(): Unit = {
    // maybe maps null to none, some refuses null with IllegalArgumentException, and reading some()
    // from none throws IllegalStateException.
    assertEquals(JOption.none(), JOption.maybe(null))
    assertEquals(JOption.some("a"), JOption.maybe("a"))
    throws(classOf[IllegalArgumentException])(JOption.some(null))
    throws(classOf[IllegalStateException])(JOption.none[String]().some())
    assertEquals("else", JOption.none[String]().getOrElse("else"))
    var seen = List.empty[String]
    val effect = new SideEffect[String] { def apply(s: String) = seen ::= s }
    // evoke runs the side effect only for a some, so seen ends up holding just "a".
    JOption.some("a").evoke(effect)
    JOption.none[String]().evoke(effect)
    assertEquals(List("a"), seen)
  }

  @Test def eitherRules(): Unit = {
    val left = JEither.left[String, Int]("l")
    assertTrue(left.isLeft)
    assertFalse(left.isRight)
    // Reading the wrong side of an Either throws IllegalStateException instead of returning a
    // value.
    throws(classOf[IllegalStateException])(left.right)
    val right = JEither.right[String, Int](1)
    assertTrue(right.isRight)
    throws(classOf[IllegalStateException])(right.left)
    assertEquals(JEither.right[String, Int](1), right)
    // Equality compares the side as well as the value, so left 1 differs from right 1.
    assertNotEquals(JEither.left[Int, Int](1), JEither.right[Int, Int](1))
  }

  @Test def notNullOptionNeverHoldsNull(): Unit = {
    // Some(null) becomes NotNullNone instead of a some holding null.
    assertEquals(NotNullNone, NotNullOption.fromOption(Some(null)))
    assertEquals(NotNullSome("a"), NotNullOption.fromOption(Some("a")))
    throws(classOf[IllegalArgumentException])(NotNullSome(null))
    val traverse = Traverse[NotNullOption]
    // When the traversing function yields null, traverse puts NotNullNone into the list instead of
    // NotNullSome(null).
    assertEquals(List(NotNullNone), traverse.traverse(NotNullOption("a"))(_ => List(null: String)))
    assertEquals(List(NotNullSome(1)), traverse.traverse(NotNullOption("a"))(a => List(a.length)))
    val monoid = Monoid[NotNullOption[Int]]
    // append combines two somes with the Int semigroup (1 + 2 = 3) and treats none as the identity
    // on either side.
    assertEquals(NotNullSome(3), monoid.append(NotNullSome(1), NotNullSome(2)))
    assertEquals(NotNullSome(1), monoid.append(NotNullNone, NotNullSome(1)))
    assertEquals(NotNullSome(1), monoid.append(NotNullSome(1), NotNullNone))
    // A semigroup that returns null makes the combined result NotNullNone, so this instance also
    // never wraps null.
    val nullingMonoid = NotNullOption.nnoMonoid[String](new scalaz.Semigroup[String] {
      def append(a: String, b: => String): String = null
    })
    assertEquals(NotNullNone, nullingMonoid.append(NotNullSome("a"), NotNullSome("b")))
  }

  @Test def packageHelpersJob(): Unit = {
    // let returns the function's result; init runs the function for its effect and returns the
    // value itself, here the builder.
    assertEquals(2, let(1)(_ + 1))
    assertEquals("x", init(new StringBuilder)(_.append("x")).toString)
    var handled = List.empty[Int]
    // Values the partial function does not cover are ignored, so 2 changes nothing and only the 1
    // is recorded.
    ignoringAnyOther[Int] { case 1 => handled ::= 1 }(2)
    ignoreAnyOther(1) { case 1 => handled ::= 1 }
    assertEquals(List(1), handled)
    // nullsafe puts null on the left as the given message and a non-null value on the right.
    assertEquals(-\/("missing"), nullsafe(null: String)("missing"))
    assertEquals(\/-("a"), nullsafe("a")("missing"))
    val attempts = new AtomicInteger
    // The block fails on attempts 1 and 2 and succeeds on attempt 3, the limit, so retry returns
    // "done".
    assertEquals("done", retry(3, 1.millis)(if (attempts.incrementAndGet < 3) sys.error("again") else "done"))
    val start = System.nanoTime
    10.millis.sleep
    assertTrue(System.nanoTime - start >= 10.millis.toNanos)
    import ExecutionContext.Implicits.global
    assertEquals(1, Await.result(FutureWithSideEffects(1), 5.seconds))
    initializeSeedForPseudoRandomNumberGenerator
    assertEquals("file:/dev/./urandom", sys.props("java.security.egd"))
    val ref = new AtomicReference(1)
    // cas applies the function to the current value, stores the result through compare-and-set and
    // returns the new value.
    assertEquals(2, Concurrency.cas(ref)(_ + 1))
    assertEquals(2, ref.get)
  }

  @Test def retryGivesUpAndLetsOtherThrowablesThrough(): Unit = {
    val attempts = new AtomicInteger
    // After three failed attempts retry gives up and rethrows, so the block ran exactly three
    // times.
    throws(classOf[RuntimeException])(retry(3, 1.millis)({ attempts.incrementAndGet; sys.error("always") }))
    assertEquals(3, attempts.get)
    attempts.set(0)
    // The predicate retries only IllegalArgumentException, so the IllegalStateException is
    // rethrown after a single attempt.
    throws(classOf[IllegalStateException])(retry(3, 1.millis, { case _: IllegalArgumentException => true })({
      attempts.incrementAndGet; throw new IllegalStateException }))
    assertEquals(1, attempts.get)
  }

  @Test def futureWithSideEffectsKeepsTheOriginalFailure(): Unit = {
    import ExecutionContext.Implicits.global
    val failure = new IllegalStateException("original")
    // The failed future must carry the thrown exception itself rather than a wrapper, hence
    // assertSame.
    val future = FutureWithSideEffects[Int](throw failure)
    Await.ready(future, 5.seconds)
    assertSame(failure, future.value.get.failed.get)
  }

  @Test def setsTraversablesAndExtendLeftJob(): Unit = {
    import Sets.ScalazInstances
    import Traversables._
    // bind is flatMap over sets: {1, 2} with a + 1 gives {2, 3}.
    assertEquals(Set(2, 3), ScalazInstances.bind(Set(1, 2))(a => Set(a + 1)))
    assertEquals(Some(Set(1)), ScalazInstances.traverse(Set(1, 2))(a => Option(1)))
    // Traversing a set with a list-valued function yields every combination; both elements
    // choosing 1 gives {1}, both choosing 2 gives {2}, and mixed choices give {1, 2}, which the
    // size filter drops.
    assertEquals(List(Set(1), Set(2)), ScalazInstances.traverse(Set(1, 2))(a => List(1, 2)).distinct.filter(_.size == 1))
    // cross and ⨯ build the Cartesian product and keep the left collection's type.
    assertEquals(Set((1, "a"), (2, "a")), Set(1, 2) cross List("a"))
    assertEquals(List((1, "a"), (1, "b")), List(1) ⨯ List("a", "b"))
    val plain = implicitly[ExtendLeft.ExtendLeftAux[String, Int, String \/ Int]]
    assertEquals(\/-(1), plain.right(1))
    // With a disjunction already on the right, an inner left value ends up inside the new outer
    // left as its right side, and a new String left becomes the innermost left.
    val nested = implicitly[ExtendLeft.ExtendLeftAux[String, Boolean \/ Int, (String \/ Boolean) \/ Int]]
    assertEquals(-\/(\/-(true)), nested.right(-\/(true)))
    assertEquals(-\/(-\/("s")), nested.left("s"))
  }
}
