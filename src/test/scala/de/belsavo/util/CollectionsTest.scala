/*
 * Tests the collection helpers through what they return. It covers CollectionUtils' building,
 * filtering, checking and equivalence methods, CopyOnWriteCollection's copy on write, MapBuilder
 * and Zip. Each test builds small literal lists, sets and maps, then asserts on the results and on
 * the wrapped originals.
 */
package de.belsavo.util

import java.util.concurrent.TimeUnit
import java.util.{ Arrays, Collections, Comparator, EnumSet, TreeSet }

import com.google.common.base.{ Equivalence, Function }
import de.belsavo.util.collection.{ CollectionUtils, CopyOnWriteCollection, MapBuilder, Zip }
import de.belsavo.util.collection.CollectionUtils._
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class CollectionsTest {

  /**
   * A mutable Copyable whose copy is a new Box, so a deep copy can be told apart from a shared
   * reference.
   */
  case class Box(var value: Int) extends Copyable[Box] {
    def copy(): Box = Box(value)
  }

  @Test def collectionUtilsJob(): Unit = {
    val mixed: java.util.List[AnyRef] = list("a", Integer.valueOf(1), "b")
    // filterList drops the Integer and keeps the strings in order.
    assertEquals(list("a", "b"), filterList(mixed, classOf[String]))
    assertEquals(list("a", "b"), convertList(list[AnyRef]("a", "b"), classOf[String]))
    assertEquals("a, b, c", toCSV(list("a", "b", "c")))
    assertEquals("c", lastOf(list("a", "b", "c")))
    assertEquals("a", headOf(list("a", "b")))
    assertEquals(list("b"), tailOf(list("a", "b")))
    assertEquals(list("a", "b", "a"), concat(list("a", "b"), list("a")))
    assertEquals(list("a", "c"), difference(list("a", "b", "c"), list("b")))
    assertEquals(Map(1 -> "a").asJava, invert(Map("a" -> 1).asJava))
    val boxes = list(Box(1))
    val copied = deepCopyOf(boxes)
    // Changing the original after deepCopyOf shows that the copy holds its own Box, which still
    // reads 1.
    boxes.get(0).value = 2
    assertEquals(1, copied.get(0).value)
    assertEquals(Map("k" -> 1, "l" -> 2).asJava, entry("k", 1).andEntry("l", 2).asMap)
    assertTrue(preSizedHashMap[String, String](100).isEmpty)
  }

  @Test def checkAndConvertThrowOnWrongOrNullElementsWhileFilterDropsThem(): Unit = {
    val withNull: java.util.List[AnyRef] = list("a", null)
    val withNumber: java.util.List[AnyRef] = list("a", Integer.valueOf(1))
    for (bad <- Seq(withNull, withNumber)) {
      // checkList and convertSet must throw ClassCastException for both the null and the number,
      // while filterSet keeps only "a".
      try { checkList(bad, classOf[String]); fail() } catch { case _: ClassCastException => }
      try { convertSet(bad, classOf[String]); fail() } catch { case _: ClassCastException => }
      assertEquals(set("a"), filterSet(bad, classOf[String]))
    }
    // A null element alone makes hasElementType false.
    assertFalse(hasElementType(withNull, classOf[String]))
  }

  @Test def setOfEnumValuesIsAnEnumSet(): Unit = {
    val units: java.util.Set[TimeUnit] = set(TimeUnit.SECONDS, TimeUnit.DAYS)
    // set called with enum values must return an EnumSet.
    assertTrue(units.isInstanceOf[EnumSet[_]])
  }

  @Test def collectionEquivalenceAndMapAndMkString(): Unit = {
    val ignoringCase = new Equivalence[String] {
      def doEquivalent(a: String, b: String) = a.equalsIgnoreCase(b)
      def doHash(s: String) = s.toLowerCase.hashCode
    }
    val equivalence = collectionEquivalence(ignoringCase)
    // Elements are compared pairwise in order with the given equivalence: case is ignored, but
    // order and length count.
    assertTrue(equivalence.equivalent(list("a", "B"), list("A", "b")))
    assertEquals(equivalence.hash(list("a", "B")), equivalence.hash(list("A", "b")))
    assertFalse(equivalence.equivalent(list("a", "B"), list("B", "a")))
    assertFalse(equivalence.equivalent(list("a"), list("a", "a")))
    // The hash depends on element order, at least for these two lists.
    assertNotEquals(equivalence.hash(list("a", "b")), equivalence.hash(list("b", "a")))

    val length = new Function[String, String] { def apply(s: String) = s.length.toString }
    // The function maps each element before joining: lengths 1 and 3 give "1-3".
    assertEquals("1-3", mapAndMkString(list("a", "abc"), "-", length))
  }

  @Test def copyOnWriteCollectionJob(): Unit = {
    val wrapped = list("a")
    val cow = CopyOnWriteCollection.wrap(wrapped)
    assertTrue(cow.contains("a"))
    cow.add("b")
    // Adding through the wrapper leaves the wrapped list unchanged, while the wrapper shows both
    // elements.
    assertEquals(list("a"), wrapped)
    assertEquals(list("a", "b"), new java.util.ArrayList(cow))
  }

  @Test def copyOnWriteCollectionRemovalsAndRewrapsLeaveTheWrappedCollectionAlone(): Unit = {
    val wrapped = list("a", "b", "a")
    val cow = CopyOnWriteCollection.wrap(wrapped)
    val iterator = cow.iterator()
    (1 to 3).foreach(_ => iterator.next())
    // Removing the third element through the iterator changes only the wrapper's copy, which keeps
    // "a" and "b".
    iterator.remove()
    assertEquals(list("a", "b", "a"), wrapped)
    assertEquals(list("a", "b"), new java.util.ArrayList(cow))

    val aSet = set("a", "b")
    val filtered = CopyOnWriteCollection.wrap(aSet)
    // removeIf on the wrapper also leaves the original set untouched.
    assertTrue(filtered.removeIf(new java.util.function.Predicate[String] { def test(s: String) = s == "a" }))
    assertEquals(set("a", "b"), aSet)
    assertEquals(list("b"), new java.util.ArrayList(filtered))

    val first = CopyOnWriteCollection.wrap(list("a"))
    first.add("b")
    // Wrapping a wrapper takes its contents at that moment, so the later add to first does not
    // reach second.
    val second = CopyOnWriteCollection.wrap(first)
    first.add("c")
    assertEquals(list("a", "b"), new java.util.ArrayList(second))
    assertEquals(list("a", "b", "c"), new java.util.ArrayList(first))
  }

  @Test def copyOnWriteCollectionCopiesByTheWrappedKind(): Unit = {
    val aList = CopyOnWriteCollection.wrap(Arrays.asList("a"))
    // Even a fixed-size Arrays.asList accepts an add through the wrapper, and the duplicate is
    // kept: the size becomes 2.
    assertTrue(aList.add("a"))
    assertEquals(2, aList.size)

    val aSet = CopyOnWriteCollection.wrap(Collections.unmodifiableSet(set("a")))
    // The copy of an unmodifiable set refuses a duplicate, as a set does.
    assertFalse(aSet.add("a"))

    val reversed = new TreeSet[String](Comparator.reverseOrder[String]())
    reversed.add("a")
    val sorted = CopyOnWriteCollection.wrap(Collections.unmodifiableSortedSet(reversed))
    sorted.add("b")
    // The copy keeps the reverse comparator, so "b" comes before "a", and the TreeSet behind it
    // keeps one element.
    assertEquals(list("b", "a"), new java.util.ArrayList(sorted))
    assertEquals(1, reversed.size)

    val caseless = new TreeSet[String](String.CASE_INSENSITIVE_ORDER)
    caseless.add("Apple")
    // The case-insensitive comparator carries over, so "apple" counts as a duplicate of "Apple".
    assertFalse(CopyOnWriteCollection.wrap(caseless).add("apple"))
    val clearedSorted = CopyOnWriteCollection.wrap(caseless)
    clearedSorted.clear()
    clearedSorted.add("b")
    // clear keeps the comparator too, so "B" is refused after "b".
    assertFalse(clearedSorted.add("B"))
    val emptySorted = CopyOnWriteCollection.wrap(Collections.emptySortedSet[String]())
    emptySorted.add("b")
    emptySorted.add("a")
    // An empty sorted set with no comparator sorts its copy naturally.
    assertEquals(list("a", "b"), new java.util.ArrayList(emptySorted))

    val emptyQueue = CopyOnWriteCollection.wrap(new java.util.PriorityQueue[String](Comparator.reverseOrder[String]()))
    emptyQueue.add("a")
    emptyQueue.add("b")
    // The queue's copy keeps the reverse comparator, so its head "b" comes first from the
    // iterator.
    assertEquals("b", emptyQueue.iterator.next)

    val enums = CopyOnWriteCollection.wrap(EnumSet.of(TimeUnit.DAYS))
    enums.add(TimeUnit.SECONDS)
    // The EnumSet copy iterates in declaration order, with SECONDS before DAYS.
    assertEquals(list(TimeUnit.SECONDS, TimeUnit.DAYS), new java.util.ArrayList(enums))

    val emptyList = CopyOnWriteCollection.wrap(Collections.emptyList[String]())
    emptyList.add("a")
    val emptySet = CopyOnWriteCollection.wrap(Collections.emptySet[String]())
    emptySet.add("a")
    // Empty immutable lists and sets become writable copies, and the set copy still refuses a
    // duplicate.
    assertFalse(emptySet.add("a"))
    val cleared = CopyOnWriteCollection.wrap(Collections.unmodifiableList(list("a")))
    cleared.clear()
    cleared.add("b")
    // Clearing an unmodifiable list through the wrapper and adding "b" leaves just "b".
    assertEquals(list("b"), new java.util.ArrayList(cleared))
  }

  @Test def mapBuilderJob(): Unit =
    // Entries chained with andEntry end up in one map.
    assertEquals(Map("a" -> 1, "b" -> 2).asJava, MapBuilder.entry("a", 1).andEntry("b", 2).asMap)

  @Test def zipJob(): Unit = {
    // Pairs stop at the shorter input: three strings and two numbers give two pairs.
    val pairs = Zip.iterables(list("a", "b", "c"), list(1, 2))
    assertEquals(Seq(("a", 1), ("b", 2)), pairs.asScala)
    // For keys in both maps, zipByKey maps the first map's value to the second's: key 1 gives "x"
    // -> 1, and key 2 has no partner and is left out.
    assertEquals(Map("x" -> 1).asJava, Zip.zipByKey(Map(1 -> "x", 2 -> "y").asJava, Map(1 -> 1).asJava))
    // zipByValue pairs keys that share a value: both maps hold "v", so "x" maps to 1.
    assertEquals(Map("x" -> 1).asJava, Zip.zipByValue(Map("x" -> "v").asJava, Map(1 -> "v").asJava))
  }
}
