/*
 * Maps each key to a set of values and creates the set on the first add. get returns a new,
 * unstored empty set for an absent key, so add uses super.get to detect absence, and adding to
 * such a returned set leaves the map unchanged.
 */
package i2.util;

import java.util.HashMap;
import java.util.HashSet;

public class MultiMapSet<K, V> extends HashMap<K, HashSet<V>> {
	public void add(K k, V v) {
		HashSet<V> set = super.get(k);
		if (set == null) {
			set = new HashSet<V>();
			put(k, set);
		}
		set.add(v);
	}

	@Override
	public HashSet<V> get(Object k) {
		HashSet<V> result = super.get(k);
		return result == null ? new HashSet<V>() : result;
	}
}
