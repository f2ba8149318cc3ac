/*
 * Builds formulas in postfix order on a private stack: leaf methods push atoms, true, false or
 * given formulas, and each connective or quantifier pops its operands and pushes the combined
 * result. Binary connectives pop the right operand first, so operands are pushed left to right.
 * The Horn clause helpers treat the top formula as the head and everything beneath it as the body,
 * while the expansion helpers replace the top quantified formula with a lazily grounded
 * disjunction or conjunction. Results are read with getFormula, popFormula or popFormulae, and
 * reset discards everything.
 */
package thebeast.firstorderlogic.formula;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import thebeast.firstorderlogic.Constants;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.Type;
import thebeast.firstorderlogic.TypeMismatchException;
import thebeast.firstorderlogic.simple.ExistentialExpansion;
import thebeast.firstorderlogic.simple.SimpleFalse;
import thebeast.firstorderlogic.simple.SimpleFormulaFactory;
import thebeast.firstorderlogic.simple.SimpleTrue;
import thebeast.firstorderlogic.simple.UniversalExpansion;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.SimpleTermFactory;
import thebeast.firstorderlogic.term.Term;
import thebeast.firstorderlogic.term.Variable;
import thebeast.firstorderlogic.visitor.FreeVariableCollector;

/**
 *
 * This builder can assemble formulas from sub-formulas that are added successively and on top of
 * earlier sub-formulas.
 *
 */
public class FormulaBuilder {

  /**
   * Operand stack shared by every method; its top is the most recently built formula, and
   * popFormulae replaces it with a new empty stack.
   */
  private Stack<Formula> formulaStack = new Stack<Formula>();

  /**
   * Rejects a term list whose length differs from the predicate arity with TypeMismatchException
   * before anything is pushed.
   */
  public void atom(Predicate predicate, List<Term> terms) {
    if (predicate.getArity() != terms.size())
      throw new TypeMismatchException(predicate.getName() + " expected arity: "
              + predicate.getArity()
              + " found: " + terms.size());
    formulaStack.push(SimpleFormulaFactory.createAtom(predicate, terms));
  }

  public void atom(Predicate predicate, Term... terms) {
    atom(predicate, Arrays.asList(terms));
  }

  /**
   * Turns each text into a term typed by the predicate's type at the same position: a leading $
   * makes a variable named by the rest, so $x gives variable x, and any other text makes a
   * constant. More texts than types makes the type iterator throw NoSuchElementException; fewer
   * texts fail the arity check in atom.
   */
  public void atomByText(Predicate predicate, List<String> textTerms) {
    LinkedList<Term> terms = new LinkedList<Term>();
    Iterator<Type> types = predicate.getTypes().iterator();
    for (String textTerm : textTerms) {
      Type type = types.next();
      if (textTerm.startsWith("$"))
        terms.add(SimpleTermFactory.createVariable(textTerm.substring(1), type));
      else terms.add(new Constant(textTerm, type));
    }
    atom(predicate, terms);
  }

  public void atomByText(Predicate predicate, String... terms) {
    LinkedList<String> termList = new LinkedList<String>();
    for (int i = 0; i < terms.length; i++) termList.add(terms[i]);
    atomByText(predicate, termList);
  }

  /**
   * Treats the top formula as head and every formula below it as body, and builds the universally
   * closed implication. For body p, q and head h, the body is folded into p and q, h is pushed
   * back and (p and q) implies h is made; then each variable free only in the body is bound, and
   * the head variables are bound last so they end up outermost. With an empty body only the head
   * is quantified.
   */
  public void hornClause() {
    //collect variables
    FreeVariableCollector collector = new FreeVariableCollector();
    Formula head = popFormula();
    head.accept(collector);
    Collection<Variable> headVariables = collector.getResult();
    Set<Variable> bodyVariables = new HashSet<Variable>();
    for (Formula f : formulaStack) {
      collector.reset();
      f.accept(collector);
      bodyVariables.addAll(collector.getResult());
    }
    // Removing head variables keeps a variable that occurs in both parts from being quantified
    // twice.
    bodyVariables.removeAll(headVariables);
    while (formulaStack.size() > 1) conjunction();
    formula(head);
    if (formulaStack.size() > 1) implication();
    // Body-only variables are bound in HashSet iteration order, so their nesting order is not
    // fixed.
    for (Variable variable : bodyVariables) universal(variable);
    for (Variable variable : headVariables) universal(variable);
  }

  /**
   * Same steps as hornClause, but joins body and head with an equivalence instead of an
   * implication.
   */
  public void hornClauseEquivalence() {
    //collect variables
    FreeVariableCollector collector = new FreeVariableCollector();
    Formula head = popFormula();
    head.accept(collector);
    Collection<Variable> headVariables = collector.getResult();
    Set<Variable> bodyVariables = new HashSet<Variable>();
    for (Formula f : formulaStack) {
      collector.reset();
      f.accept(collector);
      bodyVariables.addAll(collector.getResult());
    }
    bodyVariables.removeAll(headVariables);
    while (formulaStack.size() > 1) conjunction();
    formula(head);
    if (formulaStack.size() > 1) equivalence();
    for (Variable variable : bodyVariables) universal(variable);
    for (Variable variable : headVariables) universal(variable);
  }


  public void existentialExpansion(Constants constants) {
    ExistentialExpansion d = new ExistentialExpansion(popFormula(), constants);
    // A finished expansion with only one grounding has False as its second disjunct; in that case
    // just the first disjunct is pushed rather than a disjunction with False.
    formula(d.getFormula2() instanceof False ? d.getFormula1() : d);
  }

  /**
   * Like the overload above, but constants listed for a variable in any forbidden mapping are left
   * out of that variable's domain.
   */
  public void existentialExpansion(Constants constants, Collection<Map<Variable,Constant>> forbidden) {
    ExistentialExpansion d = new ExistentialExpansion(popFormula(), constants, forbidden);
    formula(d.getFormula2() instanceof False ? d.getFormula1() : d);
  }

  public void universalExpansion(Constants constants) {
    Conjunction c = new UniversalExpansion(popFormula(), constants);
    // Symmetrically, a True second conjunct is dropped and only the first conjunct is pushed.
    formula(c.getFormula2() instanceof True ? c.getFormula1() : c);
  }

  public void universalExpansion(Constants constants, Collection<Map<Variable,Constant>> forbidden) {
    Conjunction c = new UniversalExpansion(popFormula(), constants,forbidden);
    formula(c.getFormula2() instanceof True ? c.getFormula1() : c);
  }

  public void negation() {
    formulaStack.push(SimpleFormulaFactory.createNegation(formulaStack.pop()));
  }

  /**
   * The top of the stack becomes the right operand: pushing p then q and calling disjunction
   * yields p or q. Fewer than two formulas makes pop throw EmptyStackException.
   */
  public void disjunction() {
    Formula f2 = formulaStack.pop();
    Formula f1 = formulaStack.pop();
    formulaStack.push(SimpleFormulaFactory.createDisjunction(f1, f2));
  }

  public void conjunction() {
    Formula f2 = formulaStack.pop();
    Formula f1 = formulaStack.pop();
    formulaStack.push(SimpleFormulaFactory.createConjunction(f1, f2));
  }

  public void equivalence() {
    Formula f2 = formulaStack.pop();
    Formula f1 = formulaStack.pop();
    formulaStack.push(SimpleFormulaFactory.createEquivalence(f1, f2));
  }

  /**
   * As with the other binary connectives, the earlier pushed formula is the premise and the top
   * one the conclusion.
   */
  public void implication() {
    Formula f2 = formulaStack.pop();
    Formula f1 = formulaStack.pop();
    formulaStack.push(SimpleFormulaFactory.createImplication(f1, f2));
  }

  /**
   * Wraps the top formula without checking that the variable occurs in it.
   */
  public void existential(Variable variable) {
    formulaStack.push(SimpleFormulaFactory.createExistential(formulaStack.pop(), variable));
  }

  /**
   * Looks up a free variable of the top formula by name, taking the first match in collector
   * order, and throws IllegalArgumentException when none matches; the top formula is only peeked
   * here and is popped by the wrapping call.
   */
  public void existential(String variable) {
    FreeVariableCollector collector = new FreeVariableCollector();
    getFormula().accept(collector);
    Iterator<Variable> i = collector.getResult().iterator();
    Variable v = null;
    boolean found = false;
    while (i.hasNext() && !found) {
      v = i.next();
      found = v.getName().equals(variable);
    }
    if (!found) throw new IllegalArgumentException(variable + " is not free in " + getFormula());
    existential(v);
  }

  /**
   * Resolves the name by the same search over the free variables of the top formula, then
   * quantifies it.
   */
  public void universal(String variable) {
    FreeVariableCollector collector = new FreeVariableCollector();
    getFormula().accept(collector);
    Iterator<Variable> i = collector.getResult().iterator();
    Variable v = null;
    boolean found = false;
    while (i.hasNext() && !found) {
      v = i.next();
      found = v.getName().equals(variable);
    }
    universal(v);
  }

  public void universal(Variable variable) {
    formulaStack.push(SimpleFormulaFactory.createUniversal(formulaStack.pop(), variable));
  }

  /**
   * Builds a new variable from name and type rather than looking one up, so the variable need not
   * occur free in the top formula.
   */
  public void universal(String name, Type type) {
    universal(SimpleTermFactory.createVariable(name, type));
  }

  /**
   * Peeks without removing; an empty stack throws EmptyStackException.
   */
  public Formula getFormula() {
    return formulaStack.peek();
  }

  public void reset() {
    formulaStack.clear();
  }

  public Formula popFormula() {
    return formulaStack.pop();
  }

  /**
   * Hands the whole stack to the caller, with the first pushed formula at the bottom, and leaves
   * the builder with a new empty stack, so later calls do not affect the returned one.
   */
  public Stack<Formula> popFormulae() {
    Stack<Formula> result = formulaStack;
    formulaStack = new Stack<Formula>();
    return result;
  }

  public void formula(Formula formula) {
    formulaStack.push(formula);
  }

  //put all formulas on formula stack into a conjunction tree
  public void conjunctionTree() {
    // Pairs formulas level by level into a balanced tree: for a stack with c on top of b on top of
    // a, the first pass builds (c and b) and carries a over, the second builds a and (c and b).
    // The first pass empties formulaStack itself and the final tree is pushed back onto it; an
    // empty stack makes the last pop throw EmptyStackException.
    Stack<Formula> current = formulaStack;
    Stack<Formula> next = new Stack<Formula>();


    while (true) {
      while (current.size() >= 2) {
        // Arguments are evaluated left to right, so the top formula becomes the left operand.
        next.push(SimpleFormulaFactory.createConjunction(current.pop(), current.pop()));
      }
      if (current.size() == 1)
        next.push(current.pop());
      current = next;
      next = new Stack<Formula>();
      if (current.size() <= 1) break;
    }

    formula(current.pop());

  }

  public void buildTrue() {
    formulaStack.push(new SimpleTrue());
  }

  public void buildFalse() {
    formulaStack.push(new SimpleFalse());
  }


}
