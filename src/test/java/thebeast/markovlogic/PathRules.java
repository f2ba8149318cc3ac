package thebeast.markovlogic;

import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.SimpleDatabase;
import thebeast.firstorderlogic.Type;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.simple.SimpleFormulaFactory;
import thebeast.firstorderlogic.term.Constant;

/**
 * Paths with an observed relation on them and a hidden forward atom, as the genic-interaction
 * rules have them.
 */
class PathRules {

    static final Type PATH = new Type("path");
    static final Type REL = new Type("rel");
    static final Predicate ONPATH = new Predicate("onpath", PATH, REL);
    /**
     * false makes forward the hidden predicate; onpath is observed.
     */
    static final Predicate FORWARD = new Predicate("forward", false, PATH);

    /**
     * Adds onpath(p, rel) => forward(p), or => !forward(p) if negated, for all p.
     */
    static MarkovFormula addRule(MarkovLogicNetwork mln, String rel, boolean negated, double weight) {
        FormulaBuilder builder = new FormulaBuilder();
        // rel is plain text, so it becomes a constant, while "$p" stays a variable.
        builder.atomByText(ONPATH, "$p", rel);
        builder.atomByText(FORWARD, "$p");
        // negation applies only to the head just pushed, giving => !forward(p).
        if (negated)
            builder.negation();
        builder.hornClause();
        // Returns the formula held by the network, so callers can read its weight after
        // estimation.
        return mln.addMarkovFormula(builder.popFormula(), weight);
    }

    /**
     * Sets onpath(path, rel) true and forward(path) to forward.
     */
    static void addPath(SimpleDatabase db, String path, String rel, boolean forward) {
        Constant p = new Constant(path, PATH);
        db.setValue(SimpleFormulaFactory.createAtom(ONPATH, p, new Constant(rel, REL)), true);
        // forward is stored even when false, so the hidden atom has an observed value either way.
        db.setValue(SimpleFormulaFactory.createAtom(FORWARD, p), forward);
    }
}
