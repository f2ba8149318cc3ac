package thebeast.firstorderlogic;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

import thebeast.firstorderlogic.formula.BinaryFormula;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.UnaryFormula;

/**
 * Yields every node of a formula in pre-order, formula1 before formula2. The children of a node
 * are asked for once, when the node after it is wanted, so expansions are built as the walk
 * reaches them.
 */
public class DepthFirstFormulaIterator implements Iterator<Formula> {

  private Stack<Formula> stack = new Stack<Formula>();
  private Formula last;

  public DepthFirstFormulaIterator(Formula root) {
    stack.push(root);
  }

  /**
   * When true, formula is yielded but the walk does not go below it.
   */
  protected boolean stop(Formula formula) {
    // By default the walk always goes below a node.
    return false;
  }

  public boolean hasNext() {
    // The children of the node last yielded are pushed only now, so a node is expanded only when
    // the walk moves past it.
    if (last != null && !stop(last)) {
      if (last instanceof BinaryFormula) {
        Formula formula1 = ((BinaryFormula) last).getFormula1();
        // formula2 is pushed first so that formula1 is popped first.
        stack.push(((BinaryFormula) last).getFormula2());
        stack.push(formula1);
      } else if (last instanceof UnaryFormula)
        stack.push(((UnaryFormula) last).getFormula());
    }
    // last is cleared so that a second hasNext call does not push the same children again.
    last = null;
    return !stack.isEmpty();
  }

  public Formula next() {
    // next calls hasNext itself, so children are pushed even when the caller never calls hasNext.
    if (!hasNext()) throw new NoSuchElementException();
    last = stack.pop();
    return last;
  }
}
