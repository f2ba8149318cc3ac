package thebeast.firstorderlogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.simple.SimpleFormulaFactory;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Term;

/**
 * Keeps the atoms that were given a value, true or false, per predicate and in the order they
 * were set. An atom without a value is false. Returned collections are copies.
 */
public class SimpleDatabase implements Database {

  /**
   * Linked maps at both levels keep predicates and atoms in the order they were first set; setting
   * an atom again keeps its place.
   */
  private Map<Predicate, Map<Atom, Boolean>> values = new LinkedHashMap<Predicate, Map<Atom, Boolean>>();
  private Constants constants = new Constants();
  private boolean closedWorld;
  private String name;

  public SimpleDatabase() {
  }

  public SimpleDatabase(boolean closedWorld) {
    this.closedWorld = closedWorld;
  }

  public void addConstant(Constant constant) {
    constants.addConstant(constant);
  }

  public Collection<Type> getTypes() {
    // The types are those of the known constants, including those added by setValue.
    return new ArrayList<Type>(constants.getTypesList());
  }

  public Constants getConstants() {
    return constants;
  }

  public Collection<Constant> getConstants(Type type) {
    return constants.getConstantsList(type);
  }

  public Collection<Predicate> getPredicates() {
    return new ArrayList<Predicate>(values.keySet());
  }

  public Collection<Function> getFunctions() {
    return new ArrayList<Function>();
  }

  public boolean getValue(Atom atom) {
    // An unset atom maps to null, which reads as false.
    return Boolean.TRUE.equals(atoms(atom.getPredicate()).get(atom));
  }

  public boolean defines(Atom atom) {
    // Unlike getValue, this tells a stored false from an atom never set.
    return atoms(atom.getPredicate()).containsKey(atom);
  }

  public boolean isClosedWorld() {
    return closedWorld;
  }

  /**
   * Nothing calls this.
   */
  public void setClosed(Predicate predicate, boolean closed) {
    throw new UnsupportedOperationException();
  }

  public Collection<Atom> getDomain() {
    List<Atom> result = new ArrayList<Atom>();
    // Atoms come per predicate, predicates in first-set order.
    for (Map<Atom, Boolean> atoms : values.values()) result.addAll(atoms.keySet());
    return result;
  }

  /**
   * Stores the value and adds the atom's constants to getConstants().
   */
  public void setValue(Atom atom, boolean value) {
    // A predicate gets its map with its first atom, so getPredicates lists only predicates that
    // have a stored atom.
    Map<Atom, Boolean> atoms = values.get(atom.getPredicate());
    if (atoms == null) {
      atoms = new LinkedHashMap<Atom, Boolean>();
      values.put(atom.getPredicate(), atoms);
    }
    atoms.put(atom, value);
    // Constants are added but never removed; setting an atom false keeps its constants, and
    // variable terms are not added.
    for (Term term : atom.getTerms())
      if (term instanceof Constant) constants.addConstant((Constant) term);
  }

  public void setValue(boolean newValue, Predicate predicate, Term... terms) {
    setValue(SimpleFormulaFactory.createAtom(predicate, terms), newValue);
  }

  public String getName() {
    return name;
  }

  public Collection<Atom> getDomain(Predicate predicate) {
    return new ArrayList<Atom>(atoms(predicate).keySet());
  }

  /**
   * The stored predicates whose argument types are exactly these.
   */
  public Collection<Predicate> getPredicates(Type... type) {
    List<Predicate> result = new ArrayList<Predicate>();
    for (Predicate predicate : values.keySet())
      if (predicate.getTypes().equals(Arrays.asList(type))) result.add(predicate);
    return result;
  }

  public Iterable<Atom> getTrueAtoms(Predicate predicate) {
    return atoms(predicate, true);
  }

  public Iterable<Atom> getFalseAtoms(Predicate predicate) {
    return atoms(predicate, false);
  }

  /**
   * Nothing calls this.
   */
  public Iterable<Path> getShortestPaths(Constant c1, Constant c2) {
    throw new UnsupportedOperationException();
  }

  /**
   * Nothing calls this.
   */
  public Iterable<Path> getEdges(Constant n) {
    throw new UnsupportedOperationException();
  }

  /**
   * Nothing calls this.
   */
  public Iterable<Path> getShortestPaths(Constant c1, Constant c2, Predicate p) {
    throw new UnsupportedOperationException();
  }

  /**
   * Nothing calls this.
   */
  public Iterable<Path> getShortestPaths(Constant c1, Constant c2, Type type) {
    throw new UnsupportedOperationException();
  }

  /**
   * Every path from c1 to c2 that visits no constant twice. Its edges are the true atoms of the
   * binary predicates whose arguments are both of type t, each walkable both ways.
   */
  public Iterable<Path> getPaths(Constant c1, Constant c2, Type t) {
    // Each constant maps to the one-edge paths that start at it.
    Map<Constant, List<Path>> edges = new HashMap<Constant, List<Path>>();
    for (Predicate predicate : getPredicates(t, t))
      for (Atom atom : getTrueAtoms(predicate)) {
        // The stored true atoms must have constants as terms, or these casts throw.
        Constant from = (Constant) atom.getTerms().get(0);
        Constant to = (Constant) atom.getTerms().get(1);
        // Each true atom gives a forward edge from its first argument and a backward edge from its
        // second.
        edges.computeIfAbsent(from, c -> new ArrayList<Path>()).add(new Path(from, predicate, true, to));
        edges.computeIfAbsent(to, c -> new ArrayList<Path>()).add(new Path(to, predicate, false, from));
      }
    List<Path> result = new LinkedList<Path>();
    // A null path means the walk has not started. When c1 equals c2, the result holds the cycles
    // back to c1, including out and back over one atom.
    extend(null, c1, c2, edges, new HashSet<Constant>(), result);
    return result;
  }

  /**
   * Adds to result every extension of path (null: none yet) from its last constant to the target.
   */
  private void extend(Path path, Constant last, Constant target, Map<Constant, List<Path>> edges,
                      Set<Constant> visited, List<Path> result) {
    // The target is tested before visited, so c1 can be reached again as the target.
    if (path != null && last.equals(target)) {
      result.add(path);
      return;
    }
    // A constant already on the current path is not entered again, which keeps the walk from
    // looping.
    if (!visited.add(last)) return;
    for (Path edge : edges.getOrDefault(last, Collections.<Path>emptyList())) {
      // Every map entry is a one-edge path, so index 1 is its far end.
      Constant next = edge.getConstants().get(1);
      // The first step reuses the edge itself; later steps append the edge's single type and its
      // end.
      extend(path == null ? edge : new Path(path, edge.getEdgeTypes().get(0), next), next, target, edges,
              visited, result);
    }
    // The constant is released on return so that other branches may pass through it; the number of
    // paths can grow exponentially.
    visited.remove(last);
  }

  /**
   * The true atoms with n arguments that have c among them.
   */
  public Iterable<Atom> getTrueNnaryAtoms(int n, Constant c) {
    List<Atom> result = new ArrayList<Atom>();
    for (Predicate predicate : values.keySet())
      if (predicate.getArity() == n)
        for (Atom atom : getTrueAtoms(predicate))
          if (atom.getTerms().contains(c)) result.add(atom);
    return result;
  }

  public void setClosedWorld(boolean cw) {
    closedWorld = cw;
  }

  /**
   * The stored atoms, true or false, of the atom's predicate that have its constants at the same
   * places; its variables match anything.
   */
  public Iterable<Atom> getMatchingAtoms(Atom atom) {
    List<Atom> result = new ArrayList<Atom>();
    for (Atom candidate : atoms(atom.getPredicate()).keySet()) {
      boolean matches = true;
      for (int i = 0; matches && i < atom.getTerms().size(); ++i) {
        Term term = atom.getTerms().get(i);
        // A grounded term must equal the candidate's term at the same place; an ungrounded term
        // matches anything.
        matches = !term.isGrounded() || term.equals(candidate.getTerms().get(i));
      }
      if (matches) result.add(candidate);
    }
    return result;
  }

  public void setName(String name) {
    this.name = name;
  }

  private Map<Atom, Boolean> atoms(Predicate predicate) {
    Map<Atom, Boolean> atoms = values.get(predicate);
    // An unknown predicate gives the shared empty map, so reads never add entries to values.
    return atoms == null ? Collections.<Atom, Boolean>emptyMap() : atoms;
  }

  private List<Atom> atoms(Predicate predicate, boolean value) {
    List<Atom> result = new ArrayList<Atom>();
    for (Map.Entry<Atom, Boolean> entry : atoms(predicate).entrySet())
      if (entry.getValue() == value) result.add(entry.getKey());
    return result;
  }
}
