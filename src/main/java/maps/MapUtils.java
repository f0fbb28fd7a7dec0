/*
 * Builds a new mutable HashMap holding the single key and value given.
 */
package maps;

import java.util.HashMap;

public class MapUtils {

    public static <K, V> HashMap<K, V> mapOf(K key, V value) {
        HashMap<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
