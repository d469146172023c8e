package de.belsavo.util.collection;

import com.google.common.base.Equivalence;
import com.google.common.base.Function;
import com.google.common.base.Joiner;

import de.belsavo.util.Copyable;
import de.belsavo.util.HashCode;
import de.belsavo.util.functional.Mappable;
import de.belsavo.util.functional.Option;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

/**
 * Enum with no constants, so it can never be instantiated; it only holds static helpers.
 */
public enum CollectionUtils {

   ;

   private static final String ELEMENT_SEPARATOR = ", ";

   /**
    * Wraps the given set in a serializable type when needed. If the underlying collection
    * is not serializable, it will be copied into a new
    * {@link HashSet}.
    *
    * @param obj a potentially non-serializable collection
    * @return the set itself or a copy of the set as {@link HashSet}
    */
   public static <T extends Serializable> Set<T> serializableSet(Set<T> obj) {
      // The copy is a HashSet, so any ordering or comparator of the input set is lost. A set that
      // is already Serializable comes back as the same instance.
      return obj instanceof Serializable? obj : new HashSet<T>(obj);
   }

   public static Serializable serializableObject(Set<? extends Serializable> obj) {
      // The cast holds because serializableSet returns either a Serializable input or a HashSet.
      return (Serializable) serializableSet(obj);
   }

   /**
    * Creates a list with only one thing repeated n times.
    *
    * @param thing any object to be repeated any number of times
    * @param times number of times the thing is repeated inside the list. If less that 1 the
    *        returned list will be empty.
    * @return a list with the same object repeated
    */
   public static <T> List<T> repeat(T thing, int times) {
      // Checked before sizing, because new ArrayList with a negative capacity throws
      // IllegalArgumentException.
      if (times < 1) {
         return new ArrayList<T>();
      }
      List<T> things = new ArrayList<T>(times);
      // Adds the same reference each time, not copies, so mutating one entry shows in all of them.
      for (int i = 0; i < times; ++i) {
         things.add(thing);
      }
      return things;
   }

   public static <T> List<T> reverse(Collection<T> l) {
      // reverses a copy, the input stays untouched
      List<T> reversed = new ArrayList<T>(l);
      Collections.reverse(reversed);
      return reversed;
   }

   public static <T extends Serializable> List<T> serializableList(List<T> obj) {
      // Same rule as serializableSet: a Serializable list is returned as is, otherwise it is
      // copied into an ArrayList.
      return obj instanceof Serializable? obj : new ArrayList<T>(obj);
   }

   public static Serializable serializableObject(List<? extends Serializable> obj) {
      return (Serializable) serializableList(obj);
   }

   public static <T> Set<T> convertSet(Collection<?> coll, Class<T> type) {
      HashSet<T> set = preSizedHashSet(coll.size());
      return convertCollection(coll, type, set);
   }

   public static <T> List<T> convertList(Collection<?> coll, Class<T> type) {
      return convertCollection(coll, type, new ArrayList<T>(coll.size()));
   }

   public static <T, C extends Collection<T>> C convertCollection(
         Collection<?> input,
         Class<T> type,
         C out) {

      // Anything already in out is discarded first. If a bad element is found, out keeps the
      // elements converted before it.
      out.clear();
      for (Object obj : input) {
         // isInstance is false for null, so a null element also throws.
         if (!type.isInstance(obj)) {
            throw new ClassCastException("Invalid value in collection: " + obj);
         }
         out.add(type.cast(obj));
      }
      return out;
   }

   public static <T> Set<T> filterSet(Collection<?> coll, Class<T> type) {
      HashSet<T> set = preSizedHashSet(coll.size());
      return filterCollection(coll, type, set);
   }

   public static <T> List<T> filterList(Collection<?> coll, Class<T> type) {
      return filterCollection(coll, type, new ArrayList<T>(coll.size()));
   }

   public static <T, C extends Collection<T>> C filterCollection(
         Collection<?> input,
         Class<T> type,
         C out) {

      out.clear();
      for (Object obj : input) {
         // Nulls and elements of other types are dropped silently; the input order is kept.
         if (type.isInstance(obj)) {
            out.add(type.cast(obj));
         }
      }
      return out;
   }

   public static <T> boolean hasElementType(Collection<?> input, Class<T> type) {
      // An empty collection yields true; a null element yields false.
      boolean allElementsAreSuperTypes = true;
      for (Object elementToCheckTypeOf : input) {
         allElementsAreSuperTypes = allElementsAreSuperTypes
                                    && type.isInstance(elementToCheckTypeOf);
      }
      return allElementsAreSuperTypes;
   }

   public static String toCSV(Collection<?> items) {
      return mkString(items, ELEMENT_SEPARATOR);
   }

   public static String mkString(Iterable<?> things, String separator) {
      // Joiner throws NullPointerException on a null element, so items containing null cannot be
      // joined here.
      Joiner joiner = Joiner.on(separator);
      StringBuilder builder = new StringBuilder();
      joiner.appendTo(builder, things);
      return builder.toString();
   }

   public static <T> String mapAndMkString(
         Collection<? extends T> things,
         String separator,
         Function<? super T, String> f) {

      return mkString(Mappable.map(f).over(things), separator);
   }

   public static <K extends Enum<K>, V> Map<K, Set<V>> newEnumMapSet(Class<K> keyType) {
      Map<K, Set<V>> map = new EnumMap<>(keyType);
      for (K key : keyType.getEnumConstants()) {
         // Every constant gets its own mutable empty set, so get on any key never returns null.
         map.put(key, new HashSet<V>());
      }
      return map;
   }

   public static List<Integer> asIntegerList(Collection<? extends Number> numbers) {
      List<Integer> converted = new ArrayList<Integer>(numbers.size());
      for (Number n : numbers) {
         // intValue narrows: 2.9 becomes 2, -2.9 becomes -2, and longs outside the int range wrap
         // around.
         converted.add(Integer.valueOf(n.intValue()));
      }
      return converted;
   }

   /**
    * @param set set with unknown element type
    * @param type expected element type of the set
    * @return a set known to have the given element type
    * @throws ClassCastException
    */
   public static <T> Set<T> checkSet(Set<?> set, Class<T> type) {
      return (Set<T>) (Set<?>) checkCollection(set, type);
   }

   /**
    * @param vector vector with unknown element type
    * @param type expected element type of the vector
    * @return a vector known to have the given element type
    * @throws ClassCastException
    */
   public static <T> Vector<T> checkVector(Vector<?> vector, Class<T> type) {
      return (Vector<T>) (Vector<?>) checkList(vector, type);
   }

   /**
    * @param list list with unknown element type
    * @param type expected element type of the list
    * @return a list known to have the given element type
    * @throws ClassCastException
    */
   public static <T> List<T> checkList(List<?> list, Class<T> type) {
      return (List<T>) (List<?>) checkCollection(list, type);
   }

   /**
    * @param col collection with unknown element type
    * @param type expected element type of the collection
    * @return a collection known to have the given element type
    * @throws ClassCastException
    */
   public static <T> Collection<T> checkCollection(Collection<?> col, Class<T> type) {
      // Returns the same instance, not a copy, so the check covers only the elements present now.
      // Null elements are rejected.
      for (Object item : col) {
         if (!type.isInstance(item)) {
            if (item == null) {
               throw new ClassCastException("The expected List<" + type + "> contains a null value");
            } else {
               throw new ClassCastException(
                     "The expected List<" + type + "> contains a " + item.getClass());
            }
         }
      }
      return typesafe(col);
   }

   /**
    * @param map map with unknown element type
    * @param keyType expected element type of the map's keys
    * @param valueType expected element type of the map's values
    * @return a map known to have the given element types
    * @throws ClassCastException
    */
   public static <K, V> Map<K, V> checkMap(Map<?, ?> map, Class<K> keyType, Class<V> valueType) {
      String desc = String.format("Map<%s, %s>", keyType.toString(), valueType.toString());

      // Keys and values are checked in one pass; the first mismatch throws, and null keys or
      // values are rejected like wrong types.
      for (Map.Entry<?, ?> entry : map.entrySet()) {
         if (!keyType.isInstance(entry.getKey())) {
            if (entry.getKey() == null) {
               throw new ClassCastException("The expected " + desc + " contains a null key");
            } else {
               throw new ClassCastException(
                     "The expected " + desc + " contains a " + entry.getKey().getClass() + " key");
            }
         }
         if (!valueType.isInstance(entry.getValue())) {
            if (entry.getValue() == null) {
               throw new ClassCastException("The expected " + desc + " contains a null value");
            } else {
               throw new ClassCastException("The expected " + desc + " contains a "
                                            + entry.getValue().getClass() + " value");
            }
         }
      }
      return typesafe(map);
   }


   /**
    * Checks that a collection contains two-dimensional collection items of the same element
    * type. The checked collection might be of the form
    * {@code Collection<Collection<Set<Integer>>>} and provides us with the runtime type for
    * the outer and the inner collection but not for the elements Integer. This method, checks
    * all elements to be of the desired runtime type and provides us with a collection for
    * which all three type parameters A, B and C are correct. <br>
    * For a compiler warnings suppression please add {@code @SuppressWarnings("unchecked")}.
    * Don't worry, it's safe.
    *
    * @param outer a two-dimensional collection. Ergo, a collection whose items are collections
    *        themselves. E.g., a {@link List} of {@link Set}s, etc.
    * @param typeOfOuter the type of the outer collection itself, e.g., the concrete
    *        implementation
    * @param typeOfInner the type of the inner collections, e.g., the concrete implementation
    *        of the items of the outer collection
    * @param typeOfElements type of the elements in the inner collections
    * @return the checked collection
    */
   public static <A extends Collection<B>, B extends Collection<C>, C> A checkTwoDimensional(
         final Collection<?> outer,
         final Class<?> typeOfOuter,
         final Class<?> typeOfInner,
         final Class<C> typeOfElements) {

      // The outer type is checked before any element, and every inner collection is fully scanned;
      // empty inner collections pass. The same instance is returned.
      if (!typeOfOuter.isInstance(outer)) {
         throw new ClassCastException("outer collection is not a subtype of "
                                      + typeOfOuter.getName());
      }
      for (Object obj : outer) {
         if (!typeOfInner.isInstance(obj)) {
            throw new ClassCastException("inner collection is not a subtype of "
                                         + typeOfInner.getName());
         }
         Collection<?> inner = (Collection<?>) obj;
         for (Object elem : inner) {
            if (!(typeOfElements.isInstance(elem))) {
               throw new ClassCastException(
                     "element is not a subtype of " + typeOfElements.getName());
            }
         }
      }
      return (A) outer;
   }

   /**
    * Casts the given collection to any element type without checking its elements.
    */
   @SuppressWarnings("unchecked")
   private static <T> Collection<T> typesafe(Collection<?> col) {
      return (Collection<T>) col;
   }

   @SuppressWarnings("unchecked")
   private static <K, V> Map<K, V> typesafe(Map<?, ?> map) {
      return (Map<K, V>) map;
   }

   /**
    * Helper methods to access the last element of a collection.
    *
    * Attention! This iterates over the whole collection.
    *
    * @param collection collection to access
    * @return the last element
    */
   public static <T> T lastOf(Collection<T> collection) {
      // Checked up front, because a null result alone could not tell an empty collection from a
      // trailing null element.
      if (collection.isEmpty()) {
         throw new NoSuchElementException("Collection is empty");
      }

      Iterator<T> iter = collection.iterator();
      T result = null;

      // Walks all elements even for a List, so the cost is linear in the size.
      while (iter.hasNext()) {
         result = iter.next();
      }
      return result;
   }

   /**
    * Gets the first element.
    *
    * @param items any collection
    * @return its first item, if any
    * @throws NoSuchElementException if empty
    */
   public static <T> T headOf(Iterable<T> items) {
      Iterator<T> supply = items.iterator();
      if (!supply.hasNext()) {
         throw new NoSuchElementException("Collection is empty");
      }
      return supply.next();
   }

   /**
    * Gets the first element, if any.
    *
    * @param items any collection
    * @return its first item, or none if empty
    */
   public static <T> Option<T> maybeHeadOf(Iterable<T> items) {
      Iterator<T> supply = items.iterator();
      if (!supply.hasNext()) {
         return Option.none();
      }
      return Option.some(supply.next());
   }

   /**
    * Gets the tail. If we think of the head as the first element, "tail" means everything
    * except the first element.
    *
    * @param list any list
    * @return A list containing the elements of the original list except the first
    * @throws NoSuchElementException if empty
    */
   public static <T> List<T> tailOf(List<T> list) {
      if (list.isEmpty()) {
         throw new NoSuchElementException("List is empty");
      }
      // subList is a view backed by list: changes show in both, and a structural change to list
      // invalidates the view. A one-element list yields an empty view.
      return list.subList(1, list.size());
   }

   public static <T> List<T> concat(Collection<T> front, Collection<T> rear) {
      // Keeps duplicates; all elements of front come first, each side in its own iteration order.
      List<T> resultList = new ArrayList<T>(front.size() + rear.size());
      resultList.addAll(front);
      resultList.addAll(rear);
      return resultList;
   }

   /**
    * Utility to clone a set into a {@link HashSet}.
    * Does not take care about copy <em>deep</em>values of the input.
    *
    * @param source original set
    * @return the new cloned set
    */
   public static <T> Set<T> copyOf(Set<T> source) {
      return new HashSet<T>(source);
   }

   /**
    * Utility to clone a set into a {@link HashSet} and take care about copy <em>deep</em>
    * values of the input.
    *
    * @param source original set
    * @return the new cloned set
    */
   public static <T extends Copyable<T>> Set<T> deepCopyOf(Set<T> source) {
      Set<T> copy = preSizedHashSet(source.size());
      for (T item : source) {
         // If copies of distinct items are equal, they collapse and the result can be smaller than
         // source.
         copy.add(item.copy());
      }
      return copy;
   }

   /**
    * Utility to clone a list into an {@link ArrayList}.
    * Does not take care about copy <em>deep</em>values of the input.
    *
    * @param source original list
    * @return the new cloned list
    */
   public static <T> List<T> copyOf(List<T> source) {
      return new ArrayList<T>(source);
   }

   /**
    * Utility to clone a list into an {@link ArrayList} and take care about copy
    * <em>deep</em> values of the input.
    *
    * @param source original list
    * @return the new cloned list
    */
   public static <T extends Copyable<T>> List<T> deepCopyOf(List<T> source) {
      List<T> copy = new ArrayList<T>(source.size());
      for (T item : source) {
         copy.add(item.copy());
      }
      return copy;
   }

   /**
    * Utility to clone a {@link Map}.
    * Does not take care about copy <em>deep</em>values of the input.
    *
    * @param source original map
    * @return the new cloned map
    */
   public static <K, V> Map<K, V> copyOf(Map<K, V> source) {
      return new HashMap<K, V>(source);
   }

   /**
    * Utility to clone a {@link Map} and take care about copy <em>deep</em> values of
    * the input.
    *
    * @param source original map
    * @return the new cloned map
    */
   public static <K extends Copyable<K>, V extends Copyable<V>> Map<K, V> deepCopyOf(
         Map<K, V> source) {

      Map<K, V> copy = preSizedHashMap(source.size());
      for (Map.Entry<K, V> entry : source.entrySet()) {
         // Keys are copied as well as values; copied keys that turn out equal overwrite each
         // other.
         copy.put(entry.getKey().copy(), entry.getValue().copy());
      }
      return copy;
   }

   /**
    * Creates a set with a capacity pre-sized to store the given number of elements without
    * rehashing.
    * Use this method if the number of elements is already known.
    *
    * @param capacity number of elements to be added to the set
    * @return an empty set of pre-sized capacity to avoid rehashing when adding the given number
    *         of elements
    */
   public static <T> HashSet<T> preSizedHashSet(final int capacity) {
      return new HashSet<T>(capacityForDefaultLoadFactor(capacity));
   }

   /**
    * Creates a linked hash set with a capacity pre-sized to store the given number of elements
    * without rehashing.
    * Use this method if the number of elements is already known.
    *
    * @param capacity number of elements to be added to the set
    * @return an empty set of pre-sized capacity to avoid rehashing when adding the given number
    *         of elements
    */
   public static <T> LinkedHashSet<T> preSizedLinkedHashSet(final int capacity) {
      return new LinkedHashSet<T>(capacityForDefaultLoadFactor(capacity));
   }

   /**
    * Creates a hash map with a capacity pre-sized to store the given number of key/value
    * pairs without rehashing.
    * Use this method if the number of elements is already known.
    *
    * @param capacity number of elements to be added to the map
    * @return an empty map of pre-sized capacity to avoid rehashing when adding the given
    *         number of key/value pairs
    */
   public static <K, V> HashMap<K, V> preSizedHashMap(final int capacity) {
      return new HashMap<K, V>(capacityForDefaultLoadFactor(capacity));
   }

   /**
    * Creates a linked hash map with a capacity pre-sized to store the given number of
    * key/value pairs without rehashing.
    * Use this method if the number of elements is already known.
    *
    * @param capacity number of elements to be added to the map
    * @return an empty map of pre-sized capacity to avoid rehashing when adding the given
    *         number of key/value pairs
    */
   public static <K, V> LinkedHashMap<K, V> preSizedLinkedHashMap(final int capacity) {
      return new LinkedHashMap<K, V>(capacityForDefaultLoadFactor(capacity));
   }

   private static int capacityForDefaultLoadFactor(final int originalSize) {
      // Keeps originalSize below the threshold of the default 0.75 load factor, e.g. 12 * 4 / 3 +
      // 1 = 17, which HashMap rounds up to 32 buckets with threshold 24. 0 gives 1. Multiplying
      // first keeps the fraction; an originalSize above Integer.MAX_VALUE / 4 overflows the
      // multiplication.
      return originalSize * 4 / 3 + 1;
   }

   /**
    * Creates a new list, containing the given objects.
    * The parameters are wrapped into a new ArrayList instance; therefore, please make sure,
    * the result can be modified.
    *
    * @param elems the list's elements
    * @return a new List instance containing the parameters given
    */
   @SafeVarargs
   public static <T> List<T> list(T... elems) {
      // Copied out of Arrays.asList, whose fixed-size list would reject add and remove.
      return new ArrayList<T>(Arrays.asList(elems));
   }

   /**
    * Creates a new set, containing the given objects.
    * The parameters are wrapped into a new HashSet instance; therefore, please make sure,
    * the result can be modified.
    *
    * @param elems the set's elements
    * @return a new Set instance containing the parameters given
    */
   @SafeVarargs
   public static <T> Set<T> set(T... elems) {
      return new HashSet<>(Arrays.asList(elems));
   }

   @SafeVarargs
   public static <T extends Enum<T>> Set<T> set(T... elems) {
      // EnumSet.copyOf cannot infer the enum type from an empty collection and throws
      // IllegalArgumentException, so this needs at least one element.
      return EnumSet.copyOf(Arrays.asList(elems));
   }

   /**
    * For building maps. Should be used as a static import. Example usage:
    *
    * <pre>
    * Map&lt;String, Integer&gt; terms = entry("foo", 1).andEntry("bar", 2)
    *       .andEntry("baz", 5).asMap();
    * </pre>
    *
    * @param key key of entry
    * @param value value of entry
    * @return A MapBuilder ready to accept more entries.
    */
   public static <K, V> MapBuilder<K, V> entry(final K key, final V value) {
      return MapBuilder.entry(key, value);
   }

   public static <T> List<T> difference(List<T> thisOnes, List<T> otherOnes) {
      // Hashing otherOnes makes each lookup constant time; membership uses equals and hashCode.
      // Order and duplicates of thisOnes are kept.
      Set<T> setOfOtherOnes = new HashSet<T>(otherOnes);
      List<T> newOnes = new ArrayList<T>(thisOnes.size());
      for (T thing : thisOnes) {
         if (!setOfOtherOnes.contains(thing)) {
            newOnes.add(thing);
         }
      }
      return newOnes;
   }

   public static <T> Equivalence<Iterable<T>> collectionEquivalence(final Equivalence<T> equivalenceOfElement) {
      return new Equivalence<Iterable<T>>() {

         @Override
         public boolean doEquivalent(Iterable<T> left, Iterable<T> right) {
            Iterator<T> leftIter = left.iterator();
            Iterator<T> rightIter = right.iterator();
            while (leftIter.hasNext() && rightIter.hasNext()) {
               if (!equivalenceOfElement.equivalent(leftIter.next(), rightIter.next())) {
                  return false;
               }
            }
            return !leftIter.hasNext() && !rightIter.hasNext();
         }

         @Override
         public int doHash(Iterable<T> things) {
            // Combines the per-element hashes in iteration order, matching the pairwise,
            // order-sensitive rule of doEquivalent.
            HashCode code = HashCode.configureHashCode();
            for (T thing : things) {
               code.with(equivalenceOfElement.hash(thing));
            }
            return code.andComputeIt();
         }
      };
   }

   public static <V, K> Map<V, K> invert(Map<K, V> map) {
      // A value shared by several keys ends up mapped to the last such key, but at the position
      // where that value first appeared. Null values become a null key.
      Map<V, K> inverse = preSizedLinkedHashMap(map.size()); // keeps order
      for (Map.Entry<K, V> entry : map.entrySet()) {
         inverse.put(entry.getValue(), entry.getKey());
      }
      return inverse;
   }

}
