/*
 * Registry of constants kept two ways: a list per Type and a map from name to constant. create and
 * merge both go through addConstant, which skips a constant equal to one already in its type's
 * list but always overwrites the name entry. So two constants sharing a name but not a type both
 * stay listed, while getConstant returns the later one.
 */
package thebeast.firstorderlogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import thebeast.firstorderlogic.term.Constant;

public class Constants {

  private HashMap<Type, List<Constant>> constants = new HashMap<Type, List<Constant>>();
  private HashMap<String, Constant> name2constant = new HashMap<String, Constant>();

  public void addConstant(Constant constant) {
    List<Constant> list = constants.get(constant.getType());
    if (list == null) {
      list = new LinkedList<Constant>();
      constants.put(constant.getType(), list);
    }
    if (!list.contains(constant))
      list.add(constant);
    name2constant.put(constant.getName(), constant);
  }

  public void removeConstant(Constant constant) {
    List<Constant> list = constants.get(constant.getType());
    if (list != null)
      list.remove(constant);
    // Removes the name entry even when that name now maps to a different constant of another type.
    name2constant.remove(constant.getName());
  }

  public Iterator<Constant> getConstants(Type type) {
    List<Constant> list = constants.get(type);
    // Unlike getConstantsList, which returns a read-only copy, this iterates the live list; an
    // unknown type gives an empty iterator.
    return list == null ? new LinkedList<Constant>().iterator() : list.iterator();
  }

  public List<Constant> getConstantsList(Type type) {
    List<Constant> list = constants.get(type);
    return Collections.unmodifiableList(list == null ? new ArrayList<Constant>() : new ArrayList<Constant>(list));
  }

  public Iterator<Type> getTypes() {
    return constants.keySet().iterator();
  }

  public Set<Type> getTypesList() {
    return Collections.unmodifiableSet(constants.keySet());
  }

  public Constant create(String name, Type type) {
    Constant result = new Constant(name, type);
    addConstant(result);
    return result;
  }

  public Constant getConstant(String name) {
    return name2constant.get(name);
  }

  public void merge(Constants constants) {
    for (Type type : constants.getTypesList())
      for (Constant c : constants.getConstantsList(type))
        addConstant(c);
  }


}
