package de.belsavo.util.collection;

import de.belsavo.util.Tuple2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Zip functions
 *
 */
public enum Zip {

   ;

   /**
    * Two collections are combined to a list of pairs having one element from the left
    * collection and one from the right collection. Surplus elements of the longer collection
    * are ignored.
    *
    * @param left collection
    * @param right collection
    * @return A list of pairs of the n-th elements from both collections.
    */
   public static <A, B> List<Tuple2<A, B>> iterables(Iterable<A> left, Iterable<B> right) {

      List<Tuple2<A, B>> zippedList = new ArrayList<>();

      Iterator<A> leftIter = left.iterator();
      Iterator<B> rightIter = right.iterator();

      // Stops at the shorter input; the surplus elements of the longer one are never read.
      while (leftIter.hasNext() && rightIter.hasNext()) {
         zippedList.add(Tuple2.of(leftIter.next(), rightIter.next()));
      }

      return zippedList;
   }

   /**
    * Zip two maps by their keys.
    *
    * For each non-null key present in both maps, the value in the first map is mapped to the
    * value for the same key in the second map. Keys not present in both maps are ignored.
    *
    * @param left first map
    * @param right second map
    * @return A map from the values of the first map to the values of the second map for
    *         shared keys.
    */
   public static <A, B> Map<A, B> zipByKey(Map<?, A> left, Map<?, B> right) {

      Map<A, B> zippedMap = new HashMap<>();

      for (Map.Entry<?, A> entry1 : left.entrySet()) {
         Object key1 = entry1.getKey();
         if (key1 != null && right.containsKey(key1)) {
            // Values of left become keys, so repeated left values collapse and the last in left's
            // iteration order wins. A null value in right is still paired, since containsKey
            // rather than get decides.
            zippedMap.put(entry1.getValue(), right.get(key1));
         }
      }

      return zippedMap;
   }

   /**
    * Zip by matching values of two maps.
    *
    * Returns a map from keys of the first map to keys of the second map whose values are
    * equal. Values not present in both maps are discarded. In case a value occurs more than
    * once in the second map, only one of its keys is used, since there is no way to know
    * which key should be matched with a key from the first map.
    *
    * @param left first map
    * @param right second map
    * @return A map from keys of the first input map to keys of the second input map having
    *         a matching value.
    */
   public static <A, B> Map<A, B> zipByValue(Map<A, ?> left, Map<B, ?> right) {

      Map<A, B> zippedMap = new HashMap<A, B>();

      // For a value repeated in right, invert keeps its last key. Null values on the left are
      // skipped below, so they never match.
      Map<?, B> inverse = CollectionUtils.invert(right);

      for (Map.Entry<A, ?> leftEntry : left.entrySet()) {
         if (leftEntry.getValue() != null && inverse.containsKey(leftEntry.getValue())) {
            zippedMap.put(leftEntry.getKey(), inverse.get(leftEntry.getValue()));
         }
      }

      return zippedMap;
   }
}
