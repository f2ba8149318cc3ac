/*
 * Turns a DOM formula element into a Formula by first recursing over child elements and then
 * applying the matching FormulaBuilder operation, so operands are on the builder before their
 * operator. Quantifier elements bind a variable in the variables map while their body is built.
 * Atom elements resolve $-prefixed terms through that map and create every other term as a
 * constant in the shared Constants, typed by its argument position in the predicate.
 */
package thebeast.firstorderlogic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.dom4j.Element;

import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.SimpleTermFactory;
import thebeast.firstorderlogic.term.Term;
import thebeast.firstorderlogic.term.Variable;
import thebeast.util.Utilities;

public class DOMFormulaReader {

  /**
   * Kept across build calls; the formula returned is whatever the builder holds once the outermost
   * element is done.
   */
  private FormulaBuilder builder = new FormulaBuilder();
  private Map<String,Predicate> predicates;
  private Map<String,Type> types;
  private Map<String,Variable> variables = new HashMap<String,Variable>();
  private Constants constants;

  public DOMFormulaReader(Map<String,Predicate> predicates, Map<String,Type> types, Constants constants){
    this.predicates = predicates;
    this.types = types;
    this.constants = constants;
  }



  public Formula build(Element element){
    if (element.getName().equals("atom")){
      Predicate predicate = predicates.get(element.attributeValue("predicate"));
      LinkedList<Term> terms = new LinkedList<Term>();
      // Advances in step with the terms, variables included, so each constant receives the type of
      // its own argument position: for predicate p with types (T1, T2) and terms "$x,a", T1 is
      // skipped for $x and a is created with T2.
      Iterator<Type> t = predicate.getTypes().iterator();
      for (String termString : Utilities.parseCommaSeparatedListNOWS(element.attributeValue("terms"))){
        if (termString.charAt(0) == '$'){
          String variableName = termString.substring(1);
          Variable variable = variables.get(variableName);
          terms.add(variable);
          t.next();
          continue;
        } else{
          // These prints fire only when there are more terms than predicate types, just before
          // t.next() throws NoSuchElementException.
          if (!t.hasNext())
            System.out.println(predicate.getTypes());
          if (!t.hasNext())
            System.out.println(predicate);
          if (!t.hasNext())
            System.out.println(element.attributeValue("terms"));
          if (!t.hasNext())
            System.out.println(termString);
          // create registers the constant in the shared Constants on every call; addConstant keeps
          // one list entry per equal constant.
          Constant constant = this.constants.create(termString, t.next());
          terms.add(constant);
        }
      }
      builder.atom(predicate,terms);
    } else if (element.getName().equals("not")){
      // child::*[1] is the first child element, so operand order in the XML gives operand order in
      // the formula.
      this.build((Element)element.selectSingleNode("child::*[1]"));
      builder.negation();
    } else if (element.getName().equals("imp")){
      this.build((Element)element.selectSingleNode("child::*[1]"));
      this.build((Element)element.selectSingleNode("child::*[2]"));
      builder.implication();
    } else if (element.getName().equals("eq")){
      this.build((Element)element.selectSingleNode("child::*[1]"));
      this.build((Element)element.selectSingleNode("child::*[2]"));
      builder.equivalence();
    } else if (element.getName().equals("or")){
      this.build((Element)element.selectSingleNode("child::*[1]"));
      this.build((Element)element.selectSingleNode("child::*[2]"));
      builder.disjunction();
    } else if (element.getName().equals("and")){
      this.build((Element)element.selectSingleNode("child::*[1]"));
      this.build((Element)element.selectSingleNode("child::*[2]"));
      builder.conjunction();
    } else if (element.getName().equals("forall")){
      String name = element.attributeValue("var");
      String type = element.attributeValue("type");
      Variable variable = SimpleTermFactory.createVariable(name, types.get(type));
      // The binding exists only while the body is built and is removed afterwards, so atoms
      // outside this quantifier cannot resolve it.
      variables.put(name, variable);
      this.build((Element)element.selectSingleNode("child::*[1]"));
      builder.universal(variable);
      variables.remove(name);
    } else if (element.getName().equals("exists")){
      String name = element.attributeValue("var");
      String type = element.attributeValue("type");
      Variable variable = SimpleTermFactory.createVariable(name, types.get(type));
      variables.put(name, variable);
      this.build((Element)element.selectSingleNode("child::*[1]"));
      builder.existential(variable);
      variables.remove(name);
    }
    if (builder.getFormula() == null)
      throw new RuntimeException("Couldn't build formula for " + element.getStringValue());
    return builder.getFormula();
  }


}
