package i2.util;

import java.util.HashMap;
import java.util.Objects;

/**
 * Bimap based on HashMap.
 */
public class BiMap<F, T> extends HashMap<F, T> {
    private HashMap<T, F> invMap;

    public BiMap() {
        super();
        invMap = new HashMap<T, F>();
    }

    public BiMap(int initialCapacity) {
        super(initialCapacity);
        invMap = new HashMap<T, F>(initialCapacity, 1);
    }

    @Override public T put(F f, T t) {
        // Two keys with the same value leave the inverse pointing at the last key that was put.
        T old = super.put(f, t);
        if (Objects.equals(invMap.get(old), f))
            invMap.remove(old);
        invMap.put(t, f);
        return old;
    }

    public F invGet(T t) {
        return invMap.get(t);
    }

    /* (non-Javadoc)
     * @see java.util.HashMap#remove(java.lang.Object)
     */
    @Override
    public T remove(Object o) {
        // Removes the inverse entry through the current value when it points at this key, so a
        // removed key's value is no longer found by invGet.
        T t = this.get(o);
        if (Objects.equals(invMap.get(t), o))
            invMap.remove(t);
        return super.remove(o);
    }
}
