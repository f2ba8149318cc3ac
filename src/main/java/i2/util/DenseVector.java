/*
 * Fixed-length vector of doubles. scale and both add methods change this vector in place and
 * return it, so calls can be chained. add and dot walk this vector's length, so the other vector
 * must be at least as long. getData hands out the live backing array, which the sparse types read
 * directly in their dot products.
 */
package i2.util;

import java.io.Serializable;
import java.util.Arrays;

public class DenseVector implements Serializable {
	private double[] data;

	public DenseVector(int size) {
		data = new double[size];
		Arrays.fill(data, 0.0);
	}

	public int size() {
		return data.length;
	}
	
	public void set(int i, double v) {
		data[i] = v;
	}

	public void add(int i, double v) {
		data[i] += v;
	}

	public double get(int i) {
		return data[i];
	}

	public DenseVector scale(double v) {
		for (int i = 0; i < data.length; i++)
			data[i] *= v;
		return this;
	}

	public DenseVector add(DenseVector vector) {
		for (int i = 0; i < data.length; i++)
			data[i] += vector.data[i];
		return this;
	}

	public DenseVector add(double v, DenseVector vector) {
		for (int i = 0; i < data.length; i++)
			data[i] += v * vector.data[i];
		return this;
	}

	public double dot(DenseVector vector) {
		double result = 0;
		for (int i = 0; i < data.length; i++) {
			result += data[i] * vector.data[i];
		}
		return result;
	}

	public double[] getData() {
		return data;
	}
}
