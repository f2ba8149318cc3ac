/*
 * Makes an MTJ DenseVector serializable by writing only the double array from getData and, on
 * reading, building a new vector from that array. readObject must read exactly the one object that
 * writeObject wrote.
 */
package i2.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DenseVectorWrapper implements Serializable {
	private no.uib.cipr.matrix.DenseVector vector;

	public DenseVectorWrapper(no.uib.cipr.matrix.DenseVector vector) {
		this.vector = vector;
	}

	public no.uib.cipr.matrix.DenseVector getVector() {
		return vector;
	}

	private void readObject(ObjectInputStream ois) throws IOException,
			ClassNotFoundException {
		double[] values = (double[]) ois.readObject();
		vector = new no.uib.cipr.matrix.DenseVector(values);
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeObject(vector.getData());
	}
}
