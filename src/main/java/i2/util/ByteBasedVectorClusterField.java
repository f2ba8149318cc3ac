/*
 * Packs vector clusters into a flat little-endian byte array and reads them back. A field starts
 * at offset with three ints: total length, cluster count and vector count. Each cluster then
 * stores its member count, its member indices and one shared sparse vector. After the clusters
 * come a flag int and, when the flag is 1, one sparse vector per member vector. Writers call
 * beginField, addCluster once per cluster, setHasSingletonClusters, addSparseVector once per
 * vector when the flag is set, and then finish; readers call loadFromBuffer before getVectors or
 * dot.
 */
package i2.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

public class ByteBasedVectorClusterField implements VectorClusterField {

    private byte[] data;
    private int offset;
    private int length;
    private int clusterCount;
    private int vectorCount;
    /**
     * Absolute write position in data, advanced by each add call.
     */
    private int current;

    public static final int BITS_PER_BYTE = 8;
    /**
     * 255, used to keep one byte of an int and to undo sign extension when a byte is read back.
     */
    public static final short MASK_TO_BYTE = (1 << BITS_PER_BYTE) - 1;
    public static final int INT_SIZE = 32 / BITS_PER_BYTE;

    public ByteBasedVectorClusterField(byte[] data, int offset, int clusterCount, int vectorCount) {
        this.data = data;
        this.offset = offset;
        beginField(clusterCount, vectorCount);
    }

    /**
     * Leaves the counts unset, so beginField must be called before any cluster is added.
     */
    public ByteBasedVectorClusterField(int buffersize) {
        data = new byte[buffersize];
        offset = 0;
    }

    public ByteBasedVectorClusterField(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    public void readSignature() {
    }

    /**
     * Stores p_toWrite in the four bytes from offset, lowest byte first, so 258 becomes 02 01 00
     * 00.
     */
    public static void writeInt(byte[] p_dest, int p_toWrite, int offset) {
        assert p_dest.length >= INT_SIZE : "Programming error: p_dest is too short to hold an int";

        // little-endian: lowest byte first
        p_dest[offset] = (byte) (p_toWrite & MASK_TO_BYTE);
        p_toWrite >>= BITS_PER_BYTE;
        offset += 1;
        p_dest[offset] = (byte) (p_toWrite & MASK_TO_BYTE);
        p_toWrite >>= BITS_PER_BYTE;
        offset += 1;
        p_dest[offset] = (byte) (p_toWrite & MASK_TO_BYTE);
        p_toWrite >>= BITS_PER_BYTE;
        offset += 1;
        p_dest[offset] = (byte) (p_toWrite & MASK_TO_BYTE);
    }

    public static int readInt(byte[] p_src, int offset) {
        assert p_src.length >= INT_SIZE : "Programming error: p_src is too short to hold an int";

        // Masking each byte with 255 stops a negative byte from spreading sign bits into the
        // higher positions.
        int result = (p_src[offset] & MASK_TO_BYTE);
        offset += 1;
        result |= ((p_src[offset] & MASK_TO_BYTE) << BITS_PER_BYTE);
        offset += 1;
        result |= ((p_src[offset] & MASK_TO_BYTE) << (2 * BITS_PER_BYTE));
        offset += 1;
        result |= ((p_src[offset] & MASK_TO_BYTE) << (3 * BITS_PER_BYTE));
        return result;
    }

    public void beginField(int clusterCount, int vectorCount) {
        this.clusterCount = clusterCount;
        this.vectorCount = vectorCount;
        // The first int is filled in by finish once the size is known.
        current = offset + INT_SIZE; // leave room for total length
        writeInt(data, clusterCount, current);
        current += INT_SIZE;
        writeInt(data, vectorCount, current);
        current += INT_SIZE;
    }

    public byte[] getData() { return data; }

    public int getOffset() { return offset; }

    public int getLength() { return length; }

    public int getClusterCount() { return clusterCount; }

    public int getVectorCount() { return vectorCount; }

    /**
     * Rebuilds one SparseVector of dimension size per member vector. Each cluster's shared vector
     * is added to every member it lists, and then each singleton vector's entries are set into its
     * own result.
     */
    public Vector<SparseVector> getVectors(int size) {
        Vector<SparseVector> result = new Vector<SparseVector>(vectorCount);
        for (int i = 0; i < vectorCount; i++) {
            result.add(new SparseVector(size));
        }
        int pointer = offset + 12;
        for (int i = 0; i < clusterCount; i++) {
            int memberCount = readInt(data, pointer);
            pointer += INT_SIZE;
            // Member indices sit between the member count and the cluster's vector, so the vector
            // starts memberCount ints further on.
            int vectorPointer = pointer + memberCount * INT_SIZE;
            int vectorSize = readInt(data, vectorPointer);
            vectorPointer += INT_SIZE;
            double dot = 0;
            SparseVector clusterVector = new SparseVector(size);
            for (int e = 0; e < vectorSize; e++) {
                int index = readInt(data, vectorPointer);
                // A stored vector holds all its indices first and then all its values, so the
                // value of entry e lies vectorSize ints after its index.
                int value = readInt(data, vectorPointer + vectorSize * INT_SIZE);
                clusterVector.set(index, value);
                vectorPointer += INT_SIZE;
            }
            for (int m = 0; m < memberCount; m++) {
                int index = readInt(data, pointer);
                pointer += INT_SIZE;
                result.get(index).add(clusterVector);
            }
            // pointer now sits on the vector's size; this skips the size plus the index and value
            // arrays to reach the next cluster.
            pointer += INT_SIZE + INT_SIZE * vectorSize * 2;
        }
        boolean hasSingletonVectors = readInt(data, pointer) == 1.;
        pointer += INT_SIZE;
        if (hasSingletonVectors) {
            for (int i = 0; i < vectorCount; i++) {
                int vectorSize = readInt(data, pointer);
                pointer += INT_SIZE;
                for (int e = 0; e < vectorSize; e++) {
                    int index = readInt(data, pointer);
                    int value = readInt(data, pointer + vectorSize * INT_SIZE);
                    result.get(i).set(index, value);
                    pointer += INT_SIZE;
                }
                pointer += vectorSize * INT_SIZE;
            }
        }
        return result;
    }

    /**
     * Member indices are written as given and must be below vectorCount, because readers use them
     * to index the per-vector results.
     */
    public void addCluster(Collection<Integer> cluster, SparseVector vector) {
        writeInt(data, cluster.size(), current);
        current += INT_SIZE;
        for (int i : cluster) {
            writeInt(data, i, current);
            current += INT_SIZE;
        }
        addSparseVector(vector);
    }


    public void addCluster(Collection<Integer> cluster, FastSparseVector vector) {
        writeInt(data, cluster.size(), current);
        current += INT_SIZE;
        for (int i : cluster) {
            writeInt(data, i, current);
            current += INT_SIZE;
        }
        addSparseVector(vector);
    }

    /**
     * Values are truncated to int and must not be negative. They go in a block after the indices,
     * so a vector with length entries takes 1+2*length ints.
     */
    public void addSparseVector(SparseVector vector) {
        int length = vector.getUsed();
        writeInt(data, length, current);
        current += INT_SIZE;
        for (int index : vector.getIndices()) {
            writeInt(data, index, current);
            int value = (int) vector.get(index);
            assert value >= 0;
            writeInt(data, value, current + length * INT_SIZE);
            current += INT_SIZE;
        }
        // Moves past the value block that the loop wrote ahead of current.
        current += length * INT_SIZE;
    }

    /**
     * Uses the same layout as the SparseVector version, read straight from the raw index and byte
     * arrays for the first getUsed entries.
     */
    public void addSparseVector(FastSparseVector vector) {
        int length = vector.getUsed();
        writeInt(data, length, current);
        current += INT_SIZE;
        int[] rawIndices = vector.getRawIndices();
        byte[] rawData = vector.getRawData();
        for (int i = 0; i < vector.getUsed(); i++) {
            int index = rawIndices[i];
            int value = rawData[i];
            writeInt(data, index, current);
            assert value >= 0;
            writeInt(data, value, current + length * INT_SIZE);
            current += INT_SIZE;
        }
        current += length * INT_SIZE;
    }

    /**
     * Records the field's byte count from offset, header included, in its first int; a reader uses
     * it to find the next field.
     */
    public void finish() {
        int delta = current - offset;
        writeInt(data, delta, offset);
        length = delta;
    }

    /**
     * Multiplies each stored vector with the dense weights, computing each cluster's product once
     * and adding it to every member. In main, cluster {0,1} holds 3:1 and the singletons are 30:1
     * and 50:3; with all weights 1 the result is [1+1, 1+3] = [2.0, 4.0].
     */
    public double[] dot(DenseVector vector) {
        double[] denseData = vector.getData();
        double[] result = new double[vectorCount];
        Arrays.fill(result, 0.);
        int pointer = offset + 12;
        for (int i = 0; i < clusterCount; i++) {
            int memberCount = readInt(data, pointer);
            pointer += INT_SIZE;
            int vectorPointer = pointer + memberCount * INT_SIZE;
            int vectorSize = readInt(data, vectorPointer);
            vectorPointer += INT_SIZE;
            double dot = 0.;
            for (int e = 0; e < vectorSize; e++) {
                dot += denseData[readInt(data, vectorPointer)] * readInt(data, vectorPointer + vectorSize * INT_SIZE);
                vectorPointer += INT_SIZE;
            }
            for (int m = 0; m < memberCount; m++) {
                int index = readInt(data, pointer);
                pointer += INT_SIZE;
                result[index] += dot;
            }
            pointer += INT_SIZE + INT_SIZE * vectorSize * 2;
        }
        // Singleton vectors are read only when this int is 1; they follow in vector order, one per
        // vector.
        boolean hasSingletonVectors = readInt(data, pointer) == 1.;
        pointer += INT_SIZE;
        if (hasSingletonVectors) {
            for (int i = 0; i < vectorCount; i++) {
                int vectorSize = readInt(data, pointer);
                pointer += INT_SIZE;
                for (int e = 0; e < vectorSize; e++) {
                    result[i] += denseData[readInt(data, pointer)] * readInt(data, pointer + vectorSize * INT_SIZE);
                    pointer += INT_SIZE;
                }
                pointer += vectorSize * INT_SIZE;
            }
        }
        return result;
    }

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
        byte[] data = new byte[100000];

        ByteBasedVectorClusterField field = new ByteBasedVectorClusterField(data, 0, 1, 2);
        field.addCluster(cluster, v1);
        field.setHasSingletonClusters(true);
        field.addSparseVector(v2);
        field.addSparseVector(v3);
        field.finish();

        DenseVector weights = new DenseVector(100);
        Arrays.fill(weights.getData(), 1);
        System.out.println(Arrays.toString(field.dot(weights)));
        byte[] buffer = new byte[INT_SIZE];
        writeInt(buffer, 12124123, 0);
        System.out.println(readInt(buffer, 0));
    }

    /* (non-Javadoc)
     * @see i2.util.VectorClusterField#setHasSingletonClusters(boolean)
     */
    public void setHasSingletonClusters(boolean b) {
        // The flag takes one int between the last cluster and the singleton vectors.
        writeInt(data, b ? 1 : 0, current);
        current += INT_SIZE;
    }

    /* (non-Javadoc)
     * @see i2.util.VectorClusterField#loadFromBuffer()
     */
    public void loadFromBuffer() {
        // Reads only the three header ints; current is left unset, so a loaded field serves
        // reading only.
        length = readInt(data, offset);
        clusterCount = readInt(data, offset + INT_SIZE);
        vectorCount = readInt(data, offset + 8);
    }
}
