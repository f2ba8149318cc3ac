/*
 * Interface for a named store of typed constants, predicates and atom truth values, with queries
 * for a predicate's true or false atoms and for paths between constants.
 */
package thebeast.firstorderlogic;

import java.util.Collection;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Term;

public interface Database {

  Collection<Type> getTypes();

  Constants getConstants();

  Collection<Constant> getConstants(Type type);

  Collection<Predicate> getPredicates();

  Collection<Function> getFunctions();

  boolean getValue(Atom atom);

  boolean defines(Atom atom);

  boolean isClosedWorld();

  /**
   * Sets closedness for one predicate, while setClosedWorld sets a flag for the whole database.
   */
  void setClosed(Predicate predicate, boolean closed);

  Collection<Atom> getDomain();

  void setValue(Atom atom, boolean value);

  void setValue(boolean newValue, Predicate predicate, Term... terms);

  String getName();

  Collection<Atom> getDomain(Predicate predicate);

  Collection<Predicate> getPredicates(Type... type);

  /**
   * RuleExtractorPath reads the true GENIC_INTERACTION atoms through this to find the pairs whose
   * paths it turns into clauses.
   */
  Iterable<Atom> getTrueAtoms(Predicate predicate);

  //noinspection UnusedDeclaration
  Iterable<Path> getShortestPaths(Constant c1, Constant c2);

  //noinspection UnusedDeclaration
  Iterable<Path> getEdges(Constant n);

  //noinspection UnusedDeclaration
  Iterable<Path> getShortestPaths(Constant c1, Constant c2, Predicate p);

  //noinspection UnusedDeclaration
  Iterable<Path> getShortestPaths(Constant c1, Constant c2, Type type);

  //noinspection UnusedDeclaration
  Iterable<Path> getPaths(Constant c1, Constant c2, Type t);

  /**
   * Called with n = 1 by RuleExtractorPath, which uses the returned atoms' predicates as
   * one-argument properties of a path node.
   */
  Iterable<Atom> getTrueNnaryAtoms(int n, Constant c);

  void setClosedWorld(boolean cw);

  Iterable<Atom> getMatchingAtoms(Atom atom);

  Iterable<Atom> getFalseAtoms(Predicate predicate);

  void setName(String name);
}
