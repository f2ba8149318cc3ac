package thebeast.firstorderlogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A predicate is equal to another of the same name and argument types, whatever its observable
 * flag. A predicate that is not observable is hidden: its ground atoms are what a network
 * predicts.
 */
public class Predicate {

  private String name;
  private List<Type> types;
  private boolean observable;

  /**
   * Predicates built without the flag are observable.
   */
  public Predicate(String name, Type... types) {
    this(name, Arrays.asList(types), true);
  }

  public Predicate(String name, boolean observable, Type... types) {
    this(name, Arrays.asList(types), observable);
  }

  public Predicate(String name, List<Type> types) {
    this(name, types, true);
  }

  public Predicate(String name, List<Type> types, boolean observable) {
    this.name = name;
    // The types are copied and wrapped, so later changes to the caller's list alter neither the
    // predicate nor its hash.
    this.types = Collections.unmodifiableList(new ArrayList<Type>(types));
    this.observable = observable;
  }

  public String getName() {
    return name;
  }

  public List<Type> getTypes() {
    return types;
  }

  public int getArity() {
    return types.size();
  }

  public boolean isObservable() {
    return observable;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Predicate)) return false;
    Predicate predicate = (Predicate) o;
    // The observable flag is ignored, so a hidden and an observable predicate with the same
    // signature are one map key, and a map keeps the key stored first.
    return name.equals(predicate.name) && types.equals(predicate.types);
  }

  public int hashCode() {
    return 29 * name.hashCode() + types.hashCode();
  }

  public String toString() {
    return name + types;
  }
}
