package i2;

import gnu.trove.TIntDoubleHashMap;
import gnu.trove.TIntDoubleProcedure;
import gnu.trove.TObjectIntHashMap;
import gnu.trove.TObjectIntProcedure;

import i2.util.DenseVector;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;

/**
 * convenience class for mapping feature names to feature vector indeces
 * and retrieving them again.
 *
 */
public class FeatureIndexMap implements Serializable {

	private int index;

	/**
	 * Missing keys read as 0 by default in this Trove map.
	 */
	TObjectIntHashMap name2index = new TObjectIntHashMap();

	public FeatureIndexMap() {
		index = 0;
        name2index = new TObjectIntHashMap();
	}

	public FeatureIndexMap(int initialCapacity) {
		index = 0;
        name2index = new TObjectIntHashMap(initialCapacity);
	}

    /**
     * returns the index to which the argument has been mapped
     * @param name
     * @return   the index the name is mapped to, or -1 if the name has not been mapped to anything
     */
    public int getIndexForName(String name) {
        // get returns 0 for an unknown name, so membership is tested first.
        return name2index.containsKey(name)?name2index.get(name):-1;
	}

	/**
	 * register a feature name and put in a new index value, if not already there..if
     * there, return the already registered index
     *
     * @param name the name of the feature
     * @return the index the feature name has been assigned to
	 */
	public int register(String name) {
		if(name2index.containsKey(name))
			return name2index.get(name);
		name2index.put(name, index);
		// Indices are handed out 0, 1, 2, ... in registration order, so size() equals the next
		// index only while indices stay contiguous.
		return index++;
	}

    /**
     * returns the size of the map, assuming contiguous indices starting at 0
     * @return
     */
    public int size() {
		return name2index.size();
	}
    
    /**
     * Swallows every failure and returns null instead of throwing.
     */
    public DenseVector loadFromFile(String mapFile) throws IOException {
        try {
            return loadFromBinary(mapFile);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Records are (int index, UTF name, double weight); an empty name or end of stream ends
	 * reading, and the stream is never closed.
	 */
	public DenseVector loadFromBinary(String mapFile) throws IOException {
		final DataInputStream is = new DataInputStream(new BufferedInputStream(new FileInputStream(mapFile)));
		System.out.println("Load features and weights");
		final TIntDoubleHashMap weightMap = new TIntDoubleHashMap();
		int count=0;
		boolean eof = false;
		while(!eof) {
			try {
				int index = is.readInt();
				String feature = is.readUTF();
				if(feature.equals("")) {
					eof = true;
					continue;
				}
				double weight = is.readDouble();
				if(count%250000==0)
					System.out.print(".");
				weightMap.put(index, weight);
				// Adds to existing entries without advancing index, so a later register may reuse
				// an index already loaded.
				name2index.put(feature, index);
				count++;
			} catch (EOFException e) {
				eof = true;
			}
		}
		// Sized to the number of entries, so indices must be contiguous from 0; e.g. indices 0 and
		// 5 give size 2 and set(5) falls outside.
		final DenseVector result = new DenseVector(weightMap.size());
		weightMap.forEachEntry(new TIntDoubleProcedure() {
			public boolean execute(int i, double v) {
				result.set(i, v);
				return true;
			}
		});
		return result;
	}

	public void saveToBinary(final DenseVector weights, String filename) throws IOException {
		final DataOutputStream os = new DataOutputStream(new FileOutputStream(filename));
		this.name2index.forEachEntry(new TObjectIntProcedure() {
			public boolean execute(Object o, int i) {
                String feature = (String) o;
                try {
					os.writeInt(i);
					os.writeUTF(feature);
					// Writes are in hash order, not index order; loading restores each index
					// explicitly, so order does not matter. An IOException ends writing and reaches
					// the caller unchecked.
					os.writeDouble(weights.get(name2index.get(feature)));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				return true;
			}
		});
		os.close();
	}
}
