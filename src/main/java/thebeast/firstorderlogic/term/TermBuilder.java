package thebeast.firstorderlogic.term;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects the terms of one atom. The builder is reused, so popTerms hands the list over and
 * starts a new one.
 */
public class TermBuilder {

  private List<Term> terms = new LinkedList<Term>();

  public void constant(Constant constant) {
    // Only constants are added, so a popped list holds no variables.
    terms.add(constant);
  }

  public List<Term> popTerms() {
    List<Term> result = terms;
    // Starts a new list, so later calls do not change the list handed out.
    terms = new LinkedList<Term>();
    return result;
  }

}
