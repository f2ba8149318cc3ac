/*
 * Packs clusters of vector indices and their sparse vectors into a flat int array, so that dot can
 * score every vector against one dense weight vector. Calls must follow this order: beginField,
 * then addCluster once per cluster, then setHasSingletonClusters, then, when that flag is true,
 * addSparseVector for each vector in index order, and finally finish. dot walks the array in that
 * same order. The array is written at a running position, current, and never grows, so the caller
 * must size it.
 */
package i2.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

public class IntBasedVectorClusterField implements VectorClusterField {
	/**
	 * Layout from offset: total length (written by finish), cluster count, vector count, then for
	 * each cluster its member count, its members and its vector, then the singleton flag and the
	 * optional per-vector vectors.
	 */
	private int[] data;
	private int offset;
	private int length;
	private int clusterCount;
	private int vectorCount;
	private int current;

	public IntBasedVectorClusterField(int[] data, int offset, int clusterCount,
			int vectorCount) {
		this.data = data;
		this.offset = offset;
		beginField(clusterCount, vectorCount);
	}

	/**
	 * Leaves current unset, so beginField must be called before anything is added.
	 */
	public IntBasedVectorClusterField(int[] data, int offset) {
		this.data = data;
		this.offset = offset;
	}

	public void beginField(int clusterCount, int vectorCount) {
		this.clusterCount = clusterCount;
		this.vectorCount = vectorCount;

		// Slot offset itself is skipped here and filled in by finish.
		current = offset + 1;
		data[current++] = clusterCount;
		data[current++] = vectorCount;
	}

	public int[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int getClusterCount() {
		return clusterCount;
	}

	public int getVectorCount() {
		return vectorCount;
	}
	
	public void toObjects(Collection<Collection<Integer>> clusters, Collection<SparseVector> clusterVectors,
			Collection<SparseVector> vectors) {
		
	}

	@Override
	public void addCluster(Collection<Integer> cluster, SparseVector vector) {
		data[current++] = cluster.size();
		for (int i : cluster) {
			data[current++] = i;
		}
		addSparseVector(vector);
	}

	@Override
	public void addCluster(Collection<Integer> cluster, FastSparseVector vector) {
		
	}

	/**
	 * Writes the count n, then the n indices, then the n values cast to int, so a value of 2.7 is
	 * stored as 2. Each value goes n slots after its index, which is why current jumps ahead by n
	 * after the loop.
	 */
	public void addSparseVector(SparseVector vector) {
		int length = vector.getUsed();
		data[current++] = length;
		for (int index : vector.getIndices()) {
			data[current] = index;
			data[current + length] = (int) vector.get(index);
			current++;
		}
		current += length;
	}

	public void finish() {
		// Records the number of ints written from offset on, including the length slot itself.
		length = data[offset] = current - offset;
	}

	/**
	 * For each cluster, one dot product of its vector is added to every member's score. Each
	 * singleton vector then adds its own dot product to its vector's score. Member indices must be
	 * below vectorCount, and vector indices below the dense length.
	 */
	public double[] dot(DenseVector vector) {
		double[] denseData = vector.getData();
		double[] result = new double[vectorCount];
		Arrays.fill(result, 0);
		int pointer = offset + 3;
		for (int i = 0; i < clusterCount; i++) {
			int memberCount = data[pointer++];
			int vectorPointer = pointer + memberCount;
			int size = data[vectorPointer++];
			double dot = 0;
			for (int e = 0; e < size; e++)
				dot += denseData[data[vectorPointer]]
						* data[vectorPointer++ + size];
			for (int m = 0; m < memberCount; m++)
				result[data[pointer++]] += dot;
			// pointer sits on the vector's count here; skipping the count, the n indices and the n
			// values lands on the next cluster.
			pointer += 1 + size * 2;
		}
		// The flag is read in every case, so setHasSingletonClusters must be called even when it
		// is false.
		boolean hasSingletonVectors = data[pointer++] == 1;
		if (hasSingletonVectors)
			for (int i = 0; i < vectorCount; i++) {
				int size = data[pointer++];
				for (int e = 0; e < size; e++)
					result[i] += denseData[data[pointer]]
							* data[pointer++ + size];
				pointer += size;
			}
		return result;
	}

	/**
	 * Worked example with offset 0: the ints become 16, 1, 2, then cluster 2, 0, 1 with vector 1,
	 * 3, 1, then flag 1, then 1, 30, 1 and 1, 50, 3. With all weights 1, the cluster adds 1 to
	 * vectors 0 and 1, and the singletons add 1 and 3, printing [2.0, 4.0].
	 */
	public static void main(String[] args) {
		SparseVector v1 = new SparseVector(100);
		SparseVector v2 = new SparseVector(100);
		SparseVector v3 = new SparseVector(100);
		v1.set(3, 1);
		v2.set(30, 1);
		v3.set(50, 3);

		Vector<Integer> cluster = new Vector<Integer>();
		cluster.add(0);
		cluster.add(1);

		int[] data = new int[100 * 1000];
		VectorClusterField field = new IntBasedVectorClusterField(data, 0, 1, 2);
		field.addCluster(cluster, v1);
		field.setHasSingletonClusters(true);
		field.addSparseVector(v2);
		field.addSparseVector(v3);
		field.finish();

		DenseVector weights = new DenseVector(100);
		Arrays.fill(weights.getData(), 1);
		System.out.println(Arrays.toString(field.dot(weights)));
	}

	/**
	 * Must be written right after the last cluster, where dot looks for the flag.
	 */
	@Override
	public void setHasSingletonClusters(boolean b) {
		data[current++] = b ? 1 : 0;
	}
}
