/*
 * Append-only sparse vector of byte values kept in parallel index and value arrays, of which only
 * the first used slots are meaningful. set appends without looking for an existing index and grows
 * both arrays by initialCapacity when they are full. get scans linearly and returns the first
 * match.
 */
package i2.util;

import java.io.Serializable;

public class FastSparseVector implements Serializable {
	private int size;
	private int[] indices;
	private byte[] data;
	private int initialCapacity;
	private int used;

	public FastSparseVector(int initialCapacity, int size) {
		this.size = size;
		this.initialCapacity = initialCapacity;
		used = 0;
		indices = new int[initialCapacity];
		data = new byte[initialCapacity];
	}

	public int size() {
		return size;
	}

	/**
	 * Returns the whole backing array; slots from getUsed() onward hold no entries.
	 */
	public int[] getRawIndices() {
		return indices;
	}

	public byte[] getRawData() {
		return data;
	}

	public double dot(DenseVector denseVector) {
		double[] otherData = denseVector.getData();
		double result = 0;
		for (int i = 0; i < used; i++) {
			// Each byte is promoted as a signed value in -128 to 127, and each stored index must
			// lie within the dense vector.
			result += otherData[indices[i]] * data[i];
		}
		return result;
	}

	public void set(int index, byte value) {
		// With initialCapacity 4, the fifth set grows both arrays to 8 and the ninth grows them to
		// 12. initialCapacity must be positive for the arrays to grow.
		if(used >= indices.length) {
			int[] oldIndices = indices;
			indices = new int[indices.length + initialCapacity];
			System.arraycopy(oldIndices, 0, indices, 0, oldIndices.length);
			
			byte[] oldData = data;
			data = new byte[data.length + initialCapacity];
			System.arraycopy(oldData, 0, data, 0, oldData.length);
		}
		indices[used] = index;
		data[used] = value;
		used++;
	}

	public byte get(int index) {
		int i = 0;
		for (; i < used && indices[i] != index; i++)
			;
		return i == used ? (byte) -1 : data[i];
	}

	public int getUsed() {
		return used;
	}
}
