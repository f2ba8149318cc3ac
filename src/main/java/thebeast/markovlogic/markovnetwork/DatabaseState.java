package thebeast.markovlogic.markovnetwork;

import thebeast.firstorderlogic.Database;
import thebeast.markovnetwork.Node;
import thebeast.markovnetwork.State;

/**
 * The observed world: each ground atom node has its value in the database.
 */
public class DatabaseState implements State {

    private Database database;

    public DatabaseState(Database database) {
        this.database = database;
    }

    /**
     * The node must be a GroundAtomNode.
     */
    public boolean getValue(Node node) {
        // Every node, hidden ones included, takes its observed value here; WrappedState overrides
        // single nodes on top.
        return database.getValue(((GroundAtomNode) node).getGroundAtom());
    }
}
