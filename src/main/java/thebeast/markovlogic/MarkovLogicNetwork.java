package thebeast.markovlogic;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.dom4j.DocumentException;

import thebeast.firstorderlogic.Constants;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.markovlogic.markovnetwork.GroundMarkovNetwork;

/**
 * Weighted first-order formulae, grounded over the constants last set.
 */
public interface MarkovLogicNetwork {

    /**
     * Adds a formula that is not static.
     */
    MarkovFormula addMarkovFormula(Formula formula, double weight);

    /**
     * An equal formula added before is kept with its weight, and is returned.
     */
    MarkovFormula addMarkovFormula(Formula formula, double weight, boolean isStatic);

    /**
     * The estimator writes learned weights into these objects, so they must be the ones the
     * network grounds.
     */
    List<MarkovFormula> getFormulae();

    /**
     * The predicates of the atoms in the formulae.
     */
    Collection<Predicate> getUsedPredicates();

    /**
     * Grounding uses the constants set last, so set them before asking for the ground network.
     */
    void setConstants(Constants constants);

    /**
     * The result reflects the formulae and constants at the time of the call.
     */
    GroundMarkovNetwork getGroundMarkovNetwork();

    /**
     * Replaces the formulae with those of the file.
     */
    void read(File file) throws IOException, DocumentException;

    /**
     * Writes the types, the predicates with their observable flag, and each formula with its
     * weight and static flag.
     */
    void write(File file) throws IOException;

}
