/*
 * Sparse vector of doubles keyed by index in a Trove int-to-double hash map, with a nominal size
 * that no method checks against. Stored entries are visited through Trove procedures for copying,
 * adding and dot products. The add methods accumulate into existing entries and create missing
 * ones, and getIndices returns the keys in the map's own order.
 */
package i2.util;

import gnu.trove.TIntDoubleHashMap;
import gnu.trove.TIntDoubleProcedure;

import java.io.Serializable;

public class SparseVector implements Serializable {
	private TIntDoubleHashMap values = new TIntDoubleHashMap();
	private int size;

	public SparseVector(int size) {
		this.size = size;
	}

	public int size() {
		return size;
	}

	public int[] getIndices() {
		return values.keys();
	}

	/**
	 * values is initialized before this body runs, so the procedure can put into it; entries are
	 * copied as numbers, and the two vectors do not share a map.
	 */
	public SparseVector(SparseVector vector) {
		vector.values.forEachEntry(new TIntDoubleProcedure() {
			@Override
			public boolean execute(int i, double v) {
				values.put(i, v);
				return true;
			}
		});
		this.size = vector.size;
	}

	public double dot(DenseVector denseVector) {
		DotProductProcedure dotProduct = new DotProductProcedure(denseVector);
		values.forEachEntry(dotProduct);
		return dotProduct.result;
	}

	/**
	 * Adds factor times each of the other vector's entries. For example, {0:1, 1:1} plus 1 times
	 * {0:1, 2:1} gives {0:2, 1:1, 2:1}, as main does.
	 */
	public void add(final double factor, SparseVector vector) {
		vector.values.forEachEntry(new TIntDoubleProcedure() {
			@Override
			public boolean execute(int i, double v) {
				double add = factor * v;
				values.put(i, values.containsKey(i) ? add + values.get(i) : add);
				return true;
			}
		});
	}

	/**
	 * Reads only the first getUsed() entries of the raw arrays, and byte values are widened as
	 * signed numbers.
	 */
	public void add(final double factor, FastSparseVector vector) {
		for (int i = 0; i < vector.getUsed(); i++) {
			int index = vector.getRawIndices()[i];
			double value = vector.getRawData()[i];
			double add = factor * value;
			values.put(index, values.containsKey(index) ? add
					+ values.get(index) : add);
		}
	}

	public void add(FastSparseVector vector) {
		add(1, vector);
	}

	public void add(int index, double value) {
		values.put(index, values.containsKey(index) ? value + values.get(index)
				: value);
	}

	public SparseVector add(SparseVector vector) {
		add(1, vector);
		return this;
	}

	public void set(int index, double value) {
		values.put(index, value);
	}

	/**
	 * An index with no entry reads as 0.
	 */
	public double get(int index) {
		return values.get(index);
	}

	/**
	 * Counts stored entries, including any that were set to zero.
	 */
	public int getUsed() {
		return values.size();
	}

	/**
	 * Accumulates the dot product across forEachEntry callbacks; execute returns true so that
	 * iteration continues over every entry.
	 */
	private static class DotProductProcedure implements TIntDoubleProcedure {
		public double result;
		private final DenseVector denseVector;

		public DotProductProcedure(DenseVector denseVector) {
			this.denseVector = denseVector;
			result = 0;
		}

		@Override
		public boolean execute(int i, double v) {
			result += denseVector.get(i) * v;
			return true;
		}
	}

	public static void main(String[] args) {
		SparseVector v1 = new SparseVector(100);
		v1.set(0, 1);
		v1.set(1, 1);

		SparseVector v2 = new SparseVector(100);
		v2.set(0, 1);
		v2.set(2, 1);

		v1.add(1, v2);
	}
}
