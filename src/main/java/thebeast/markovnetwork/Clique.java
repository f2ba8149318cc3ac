package thebeast.markovnetwork;

/**
 * The nodes a feature depends on.
 */
public interface Clique {
}
