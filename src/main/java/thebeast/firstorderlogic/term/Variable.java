package thebeast.firstorderlogic.term;

import thebeast.firstorderlogic.Type;

/**
 * Equal by name and type, so variables made separately for the same text are one variable.
 */
public class Variable implements Term {

  private String name;
  private Type type;

  public Variable(String name, Type type) {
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
    // A variable is never ground; QuantifierGrounder swaps it for a Constant instead.
    return false;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Variable)) return false;
    Variable variable = (Variable) o;
    // The same name with a different type gives a different variable, kept apart in maps and sets.
    return name.equals(variable.name) && type.equals(variable.type);
  }

  public int hashCode() {
    return 29 * name.hashCode() + type.hashCode();
  }

  /**
   * Written as in FormulaBuilder.atomByText, with a leading "$".
   */
  public String toString() {
    return "$" + name;
  }
}
