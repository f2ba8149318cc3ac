/*
 * Holds one quantified formula together with a candidate constant list per collected variable, and
 * stands for all groundings in the cross product of those lists. Callers split it repeatedly with
 * getExpansion1 and getExpansion2, each halving the first domain that still has more than one
 * constant, until isFinished holds; then getGroundedFormula1 and, if hasGroundedFormula2,
 * getGroundedFormula2 ground the original through QuantifierGrounder. Splits share original,
 * constants and the variable list with their parent and only replace the domain list.
 */
package thebeast.firstorderlogic.simple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import thebeast.firstorderlogic.Constants;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Variable;
import thebeast.firstorderlogic.visitor.QuantifierGrounder;
import thebeast.firstorderlogic.visitor.VariableCollector;

/**
 *
 * An expansion forms the core of universal and existential expansions, i.e. having been created from a
 * quantified formula and a set of constants, this expansion "knows" the domains of all universally or existentially
 * quantified variables and can split each domain (represented as a list) into two halfs.
 *
 */
public class Expansion {

  private Formula original;
  private Constants constants;
  /**
   * One constant list per entry of variables, in the same order; the grounding methods rely on
   * that pairing.
   */
  private LinkedList<List<Constant>> domain;
  private LinkedList<Variable> variables;

  /**
   * Cached hash, kept valid because original and domain are assigned only in constructors.
   */
  private int hashCode = 0;
  private boolean hashCalculated = false;

  /**
   * Collects the existential and/or universal variables of original, as the flags select, and
   * takes each variable's full list of constants of its type as its domain. A type without
   * constants is reported on standard output and still added, which makes isEmpty true.
   */
  public Expansion(Formula original, Constants constants, boolean existentials, boolean universals) {
    this.original = original;
    this.constants = constants;
    VariableCollector collector = new VariableCollector(existentials, universals);
    original.accept(collector);
    variables = collector.getResult();
    domain = new LinkedList<List<Constant>>();
    for (Variable variable : variables) {
      List<Constant> constantsList = constants.getConstantsList(variable.getType());
      if (constantsList.size() == 0)
        System.out.println("Type " + variable.getType() + " has no constants");
      domain.add(constantsList);
    }

  }

  /**
   * Like the constructor above, but each domain is a fresh ArrayList with forbidden constants
   * removed: for constants a, b, c and forbidden mappings x to b and x to c, the domain of x is
   * just a. Mappings that do not name the variable leave it untouched, and remove drops only the
   * first equal entry.
   */
  public Expansion(Formula original, Constants constants, boolean existentials, boolean universals,
                   Collection<Map<Variable, Constant>> forbidden) {
    this.original = original;
    this.constants = constants;
    VariableCollector collector = new VariableCollector(existentials, universals);

    original.accept(collector);
    variables = collector.getResult();
    domain = new LinkedList<List<Constant>>();
    for (Variable variable : variables) {
      ArrayList<Constant> allowed = new ArrayList<Constant>(constants.getConstantsList(variable.getType()));
      for (Map<Variable, Constant> mapping : forbidden)
        if (mapping.containsKey(variable)) allowed.remove(mapping.get(variable));
      domain.add(allowed);
    }
  }
  /**
   * Used only by the split methods; the new domain list holds the parent's lists or subList views
   * of them, so no constants are copied.
   */
  private Expansion(Formula original,
                            Constants constants,
                            LinkedList<List<Constant>> domain,
                            LinkedList<Variable> variables)
  {
    this.original = original;
    this.constants = constants;
    this.domain = domain;
    this.variables = variables;
  }


  public boolean contains(Atom atom) {
    return true; 
  }

  /**
   * Finished when only one grounding pair is left: every domain except the last has exactly one
   * constant, and the last has at most two. For example, sizes [1,1,2] are finished and [2,1] are
   * not. An empty domain list, or an empty domain in it, counts as finished.
   */
  public boolean isFinished() {
    if (domain.size() == 0 || isEmpty()) return true;
    boolean finish = true;
    int i = 0;
    for (; i < domain.size() - 1 && finish; ++i)
      finish = domain.get(i).size() == 1;
    if (!finish) return false;
    return domain.get(i).size() <= 2;
  }

  public boolean hasDomain() {
    return domain.size() > 0;
  }

  /**
   * True when some variable has no constant to take, so there is no grounding at all.
   */
  public boolean isEmpty() {
    for (List<Constant> constants : domain)
      if (constants.isEmpty()) return true;
    return false;
  }

  public boolean hasGroundedFormula2() {
    // Exactly two constants in the last domain means a second grounding exists; on a finished
    // expansion this separates the one-grounding case from the two-grounding case.
    return hasDomain() && !isEmpty() && domain.get(domain.size() - 1).size() == 2;
  }

  /**
   * Binds each variable to the first constant of its own domain, walking variables and domains in
   * parallel; this is the whole grounding only once finished, when every earlier domain has one
   * constant. With no variables getLast throws NoSuchElementException.
   */
  public Formula getGroundedFormula1() {
    HashMap<Variable, Constant> mapping = new HashMap<Variable, Constant>();
    mapping.put(variables.getLast(), domain.get(domain.size() - 1).get(0));
    Iterator<List<Constant>> i = domain.iterator();
    for (Variable variable : variables.subList(0, variables.size() - 1)) {
      mapping.put(variable, i.next().get(0));
    }
    QuantifierGrounder grounder = new QuantifierGrounder(mapping);
    original.accept(grounder);
    return grounder.getResult();
  }

  /**
   * Same mapping as getGroundedFormula1 except that the last variable takes the second constant of
   * its domain; call it only when hasGroundedFormula2 holds, since get(1) needs a second entry.
   */
  public Formula getGroundedFormula2() {
    HashMap<Variable, Constant> mapping = new HashMap<Variable, Constant>();
    mapping.put(variables.getLast(), domain.get(domain.size() - 1).get(1));
    Iterator<List<Constant>> i = domain.iterator();
    for (Variable variable : variables.subList(0, variables.size() - 1)) {
      mapping.put(variable, i.next().get(0));
    }
    QuantifierGrounder grounder = new QuantifierGrounder(mapping);
    original.accept(grounder);
    return grounder.getResult();
  }


  /**
   * Keeps the lower half, indexes 0 up to size/2, of the first domain with more than one constant
   * and leaves all others as they are; getExpansion2 keeps the rest. For sizes [1,5,2], expansion
   * 1 has [1,2,2] and expansion 2 has [1,3,2], so odd sizes put the extra constant in the upper
   * half.
   */
  public Expansion getExpansion1() {
    LinkedList<List<Constant>> newDomain = new LinkedList<List<Constant>>();
    boolean split = false;
    for (int i = 0; i < domain.size(); ++i) {
      if (!split && domain.get(i).size() > 1) {
        split = true;
        int size = domain.get(i).size();
        newDomain.add(domain.get(i).subList(0, size / 2));
      } else newDomain.add(domain.get(i));
    }
    return new Expansion(original, constants, newDomain, variables);
  }

  public Expansion getExpansion2() {
    LinkedList<List<Constant>> newDomain = new LinkedList<List<Constant>>();
    boolean split = false;
    for (int i = 0; i < domain.size(); ++i) {
      if (!split && domain.get(i).size() > 1) {
        split = true;
        int size = domain.get(i).size();
        newDomain.add(domain.get(i).subList(size / 2, size));
      } else newDomain.add(domain.get(i));
    }
    return new Expansion(original, constants, newDomain, variables);
  }


  /**
   * Compares only domain lists and original formula; variables and constants are ignored, and
   * hashCode uses the same two fields.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Expansion)) return false;

    Expansion expansion = (Expansion) o;

    if (!domain.equals(expansion.domain)) return false;
    if (!original.equals(expansion.original)) return false;

    return true;
  }

  public int hashCode() {
    if (hashCalculated) return hashCode;
    hashCode = domain.hashCode();
    hashCode = 29 * hashCode + original.hashCode();
    hashCalculated = true;
    return hashCode;
  }

  public Formula getOriginal() {
    return original;
  }
}
