/*
 * Build-then-score protocol: a field is begun with cluster and vector counts, filled with clusters
 * and their vectors, optionally followed by one vector per item, and finished; dot then returns
 * one score per vector.
 */
package i2.util;

import java.util.Collection;

public interface VectorClusterField {
	public void beginField(int clusterCount, int vectorCount);
	public int getClusterCount();
	public int getVectorCount();
	public void addCluster(Collection<Integer> cluster, SparseVector vector);
	public void addCluster(Collection<Integer> cluster, FastSparseVector vector);
	public void addSparseVector(SparseVector vector);
	public void finish();
	public double[] dot(DenseVector vector);
	public void setHasSingletonClusters(boolean b);
}
