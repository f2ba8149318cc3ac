package thebeast.markovnetwork;

/**
 * A random variable of a Markov network. Nodes are looked up in states and maps through fresh
 * instances, so implementations define equals and hashCode.
 */
public interface Node {
}
