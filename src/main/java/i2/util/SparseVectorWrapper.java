/*
 * Makes an MTJ sparse vector serializable by writing its size, then its index array, then its data
 * array, and on reading rebuilds a vector of that size entry by entry. readObject must read these
 * three in the same order that writeObject writes them.
 */
package i2.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SparseVectorWrapper implements Serializable {
	private no.uib.cipr.matrix.sparse.SparseVector vector;

	public SparseVectorWrapper(no.uib.cipr.matrix.sparse.SparseVector vector) {
		this.vector = vector;
	}

	public no.uib.cipr.matrix.sparse.SparseVector getVector() {
		return vector;
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		int n = ois.readInt();
		int[] indices = (int[]) ois.readObject();
		double[] values = (double[]) ois.readObject();
		vector = new no.uib.cipr.matrix.sparse.SparseVector(n);
		for (int i = 0; i < indices.length; i++)
			vector.set(indices[i], values[i]);
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeInt(vector.size());
		oos.writeObject(vector.getIndex());
		oos.writeObject(vector.getData());
	}
}
