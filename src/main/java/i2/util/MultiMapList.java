package i2.util;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The list sibling of MultiMapSet; get returns null for a missing key.
 */
public class MultiMapList<K, V> extends HashMap<K, LinkedList<V>> {
	public void add(K k, V v) {
		LinkedList<V> list = get(k);
		// A key's list is made with its first value, so add never leaves an empty list.
		if (list == null) {
			list = new LinkedList<V>();
			put(k, list);
		}
		list.add(v);
	}
}
