/*
 * Collects key/value pairs into a single HashMap through chained calls starting at entry. A
 * repeated key keeps its last value, and asMap returns the live map rather than a copy.
 */
package de.belsavo.util.collection;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder<K, V> {

   private final Map<K, V> map = new HashMap<>();

   private MapBuilder(K key, V value) {
      map.put(key, value);
   }

   public static <K, V> MapBuilder<K, V> entry(K key, V value) {
      return new MapBuilder<K, V>(key, value);
   }

   public MapBuilder<K, V> andEntry(K key, V value) {
      map.put(key, value);
      return this;
   }

   public Map<K, V> asMap() {
      return map;
   }
}
