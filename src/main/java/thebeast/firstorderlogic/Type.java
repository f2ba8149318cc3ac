package thebeast.firstorderlogic;

/**
 * Equal by name, so types read from different files and the ones the joiners declare match.
 */
public class Type {

  private String name;

  public Type(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public boolean equals(Object o) {
    // Only the name counts, so any two instances with the same name are one type; hashCode keeps
    // to the name to match.
    return this == o || o instanceof Type && name.equals(((Type) o).name);
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name;
  }
}
