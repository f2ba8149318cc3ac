package thebeast.firstorderlogic.term;

import thebeast.firstorderlogic.Type;

/**
 * Equal by name and type, so a new Constant finds atoms stored with another instance.
 */
public class Constant implements Term {

  private String name;
  private Type type;

  public Constant(String name, Type type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public Type getType() {
    return type;
  }

  public boolean isGrounded() {
    return true;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Constant)) return false;
    Constant constant = (Constant) o;
    // Both name and type must match: a of one type and a of another are different constants.
    return name.equals(constant.name) && type.equals(constant.type);
  }

  public int hashCode() {
    // Uses the same mix as Variable, so a constant and a variable with the same name and type
    // share a hash but are never equal.
    return 29 * name.hashCode() + type.hashCode();
  }

  /**
   * The bare name, which callers feed back into atoms as text.
   */
  public String toString() {
    return name;
  }
}
