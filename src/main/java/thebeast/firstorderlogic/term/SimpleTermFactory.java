/*
 * Static shortcut that builds a Variable from its name and type.
 */
package thebeast.firstorderlogic.term;

import thebeast.firstorderlogic.Type;

public class SimpleTermFactory {

  public static Variable createVariable(String name, Type type) {
    return new Variable(name, type);
  }

}
