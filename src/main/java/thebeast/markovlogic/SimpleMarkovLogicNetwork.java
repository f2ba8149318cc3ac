/*
 * Holds weighted formulae in a list in the order they were added, plus a map from formula to its
 * MarkovFormula, so adding an equal formula again returns the existing entry.
 * getGroundMarkovNetwork builds a new LazyGroundMarkovNetwork each time from the predicates found
 * in the formulae, the constants set last and the live formula list. read parses the types, then
 * the predicates, then the formulae of an XML file with dom4j. write emits the same three sections
 * from what the network holds.
 */
package thebeast.markovlogic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import thebeast.firstorderlogic.Constants;
import thebeast.firstorderlogic.DOMFormulaReader;
import thebeast.firstorderlogic.DOMFormulaWriter;
import thebeast.firstorderlogic.DepthFirstFormulaIterator;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.Type;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.markovlogic.markovnetwork.GroundMarkovNetwork;
import thebeast.markovlogic.markovnetwork.LazyGroundMarkovNetwork;
import thebeast.util.Utilities;

/**
 * Keeps its formulae in the order added. The .mln file it reads and writes looks like
 * <pre>
 * &lt;mln&gt;
 *   &lt;types&gt;&lt;type name="path"/&gt;&lt;/types&gt;
 *   &lt;predicates&gt;&lt;predicate name="forward" types="path" observable="false"/&gt;&lt;/predicates&gt;
 *   &lt;formulas&gt;
 *     &lt;formula weight="1.5" static="false"&gt;(one formula as DOMFormulaReader reads it)&lt;/formula&gt;
 *   &lt;/formulas&gt;
 * &lt;/mln&gt;
 * </pre>
 */
public class SimpleMarkovLogicNetwork implements MarkovLogicNetwork {

    /**
     * This order is the one getFormulae, write and each ground network see.
     */
    private List<MarkovFormula> formulae = new ArrayList<MarkovFormula>();
    /**
     * Lookups use the Formula's equals and hashCode; the list and the map hold the same entries,
     * and read clears both together to keep it so.
     */
    private HashMap<Formula, MarkovFormula> formula2markovFormula = new HashMap<Formula, MarkovFormula>();
    private Constants constants;

    public MarkovFormula addMarkovFormula(Formula formula, double weight) {
        return addMarkovFormula(formula, weight, false);
    }

    /**
     * Neither the weight nor the static flag of a repeated call has any effect: adding f with
     * weight 1.5, then f with 2.0 and static true, leaves weight 1.5 and not static.
     */
    public MarkovFormula addMarkovFormula(Formula formula, double weight, boolean isStatic) {
        MarkovFormula result = formula2markovFormula.get(formula);
        if (result == null) {
            result = new MarkovFormula(formula, weight, isStatic);
            formula2markovFormula.put(formula, result);
            formulae.add(result);
        }
        return result;
    }

    public List<MarkovFormula> getFormulae() {
        return formulae;
    }

    public Collection<Predicate> getUsedPredicates() {
        // The LinkedHashSet drops repeats and keeps first-seen order, so each predicate appears
        // once, in the order the formulae mention it.
        LinkedHashSet<Predicate> result = new LinkedHashSet<Predicate>();
        for (MarkovFormula markovFormula : formulae) {
            DepthFirstFormulaIterator i = new DepthFirstFormulaIterator(markovFormula.getFormula()) {
                protected boolean stop(Formula formula) {
                    return formula instanceof Atom;
                }
            };
            while (i.hasNext()) {
                Formula formula = i.next();
                if (formula instanceof Atom)
                    result.add(((Atom) formula).getPredicate());
            }
        }
        return result;
    }

    public void setConstants(Constants constants) {
        this.constants = constants;
    }

    public GroundMarkovNetwork getGroundMarkovNetwork() {
        // The constants passed are whatever setConstants stored last, null if it was never called.
        return new LazyGroundMarkovNetwork(getUsedPredicates(), constants, formulae);
    }

    /**
     * Each section resolves names against the map built from the section before it; a type name
     * missing from the types section becomes a null argument type, since HashMap.get returns null
     * for it.
     */
    public void read(File file) throws DocumentException {
        Element root = new SAXReader().read(file).getRootElement();
        HashMap<String, Type> types = new HashMap<String, Type>();
        for (Element type : root.element("types").elements("type"))
            types.put(type.attributeValue("name"), new Type(type.attributeValue("name")));
        HashMap<String, Predicate> predicates = new HashMap<String, Predicate>();
        for (Element predicate : root.element("predicates").elements("predicate")) {
            ArrayList<Type> argumentTypes = new ArrayList<Type>();
            // types="path,path" gives a predicate of two arguments that share one Type object.
            for (String type : Utilities.parseCommaSeparatedList(predicate.attributeValue("types")))
                argumentTypes.add(types.get(type));
            String name = predicate.attributeValue("name");
            predicates.put(name, new Predicate(name, argumentTypes,
                    Boolean.parseBoolean(predicate.attributeValue("observable"))));
        }
        // Clearing happens only after types and predicates have parsed, so a failure there leaves
        // the old formulae in place; a formula repeated in the file is kept once with its first
        // weight.
        formulae.clear();
        formula2markovFormula.clear();
        // The reader is given a fresh, empty Constants rather than the network's own.
        DOMFormulaReader reader = new DOMFormulaReader(predicates, types, new Constants());
        // Only the first child element of each formula element is read as the formula; a weight
        // that is not a number throws NumberFormatException.
        for (Element formula : root.element("formulas").elements("formula"))
            addMarkovFormula(reader.build(formula.elements().get(0)),
                    Double.parseDouble(formula.attributeValue("weight")),
                    Boolean.parseBoolean(formula.attributeValue("static")));
    }

    public void write(File file) throws IOException {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("mln");
        // Only types of predicates used in some formula are written, so types and predicates that
        // a read file declared but no formula uses are not written back.
        Collection<Predicate> predicates = getUsedPredicates();
        LinkedHashSet<Type> types = new LinkedHashSet<Type>();
        for (Predicate predicate : predicates)
            types.addAll(predicate.getTypes());
        Element typesElement = root.addElement("types");
        for (Type type : types)
            typesElement.addElement("type").addAttribute("name", type.getName());
        Element predicatesElement = root.addElement("predicates");
        for (Predicate predicate : predicates) {
            ArrayList<String> typeNames = new ArrayList<String>();
            for (Type type : predicate.getTypes())
                typeNames.add(type.getName());
            predicatesElement.addElement("predicate")
                    .addAttribute("name", predicate.getName())
                    .addAttribute("types", String.join(",", typeNames))
                    .addAttribute("observable", String.valueOf(predicate.isObservable()));
        }
        Element formulasElement = root.addElement("formulas");
        for (MarkovFormula markovFormula : formulae) {
            Element formula = formulasElement.addElement("formula")
                    .addAttribute("weight", String.valueOf(markovFormula.getWeight()))
                    .addAttribute("static", String.valueOf(markovFormula.isStatic()));
            // The formula is written through a DOMFormulaWriter given this element, mirroring
            // read, which takes the element's first child.
            markovFormula.getFormula().accept(new DOMFormulaWriter(formula));
        }
        XMLWriter writer = new XMLWriter(new FileOutputStream(file), OutputFormat.createPrettyPrint());
        writer.write(document);
        writer.close();
    }
}
