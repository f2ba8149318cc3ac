/*
 * Reads CoNLL-formatted parses one at a time from a file or stream, optionally limited to a window
 * of sentence indexes. It reads one parse ahead: current always holds the parse that next will
 * return, and hasNext records whether that read succeeded. count tracks how many reads have
 * happened, and maxCount caps how many parses are handed out.
 */
package i2.dependencyparser;

import i2.DataProvider;
import i2.util.Configuration;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

public class CoNLLParseIterator implements Iterator<Parse>, DataProvider {

    private Parse current;
    private boolean hasNext;
    private BufferedReader reader;
    private int count = 0;
    private int maxCount = Integer.MAX_VALUE;

    public Iterator loadData(String file) throws FileNotFoundException {
        // Starts at -1 so that the first read leaves count at 0, which is the index of the
        // buffered parse.
        count = -1;
        this.reader = new BufferedReader(new FileReader(file));
        getNext();
        return this;
    }

    public Iterator loadData(String file, int from, int to) throws FileNotFoundException {
        maxCount = to;
        this.reader = new BufferedReader(new FileReader(file));
        count = -1;
        getNext();
        while (count < from && hasNext()) next();
        return this;
    }


    public CoNLLParseIterator() {
    }

    public CoNLLParseIterator(InputStream is) {
        reader = new BufferedReader(new InputStreamReader(is));
        getNext();
    }

    public CoNLLParseIterator(int maxCount, InputStream is) {
        reader = new BufferedReader(new InputStreamReader(is));
        // Here count starts at 0 and becomes 1 after the first read, so adding 1 lets exactly
        // maxCount parses through. A value of -1 means no limit.
        if (maxCount != -1)
            this.maxCount = maxCount + 1;
        getNext();
    }


    private void getNext() {
        current = new Parse();
        hasNext = Parse.loadFromCoNLL(reader, current);
        count++;
    }

    public boolean hasNext() {
        return count < maxCount && hasNext;
    }

    public Parse next() {
        Parse result = current;
        getNext();
        return result;
    }

    /**
     * Does nothing, so parses cannot be removed.
     */
    public void remove() {
    }

    public void setConfiguration(Configuration configuration) {
        // Key sentences sets the cap, checked against count. The default is no cap.
        maxCount =  configuration.getInt("sentences", Integer.MAX_VALUE);
    }

    public Configuration getConfiguration() {
        return new Configuration();
    }
}
