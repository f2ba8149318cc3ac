/*
 * Reads CoNLL-formatted sentences, without their gold parses, one at a time from a file or stream,
 * optionally limited to a window of sentence indexes. Like the parse reader, it keeps the next
 * sentence read ahead in current. count holds the index of that buffered sentence, and hasNext
 * stops once a read fails or count reaches maxCount.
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

public class CoNLLSentenceIterator implements Iterator<Sentence>, DataProvider {

    private Sentence current;
    private boolean hasNext;
    private BufferedReader reader;
    private int count = 0;
    private int maxCount = Integer.MAX_VALUE;

    public CoNLLSentenceIterator() {
    }

    public Iterator loadData(String file) throws FileNotFoundException {
        // Starts at -1 so that the sentence read below has index 0.
        count = -1;
        this.reader = new BufferedReader(new FileReader(file));
        getNext();
        return this;
    }

    public Iterator loadData(String file, int from, int to) throws FileNotFoundException {
        // The window's end is exclusive: sentences with index from up to to - 1 are handed out.
        maxCount = to;
        this.reader = new BufferedReader(new FileReader(file));
        count = -1;
        getNext();
        while (count < from && hasNext()) next();
        return this;
    }


    public CoNLLSentenceIterator(InputStream is) {
        // The stream constructors leave count at 1 after the first read, so the default cap still
        // allows every sentence.
        reader = new BufferedReader(new InputStreamReader(is));
        getNext();
    }

    public CoNLLSentenceIterator(int maxCount, InputStream is) {
        reader = new BufferedReader(new InputStreamReader(is));
        // Adding 1 makes up for count starting at 1 here, so exactly maxCount sentences are
        // returned. A value of -1 means no limit.
        if (maxCount != -1)
            this.maxCount = maxCount + 1;
        getNext();
    }


    private void getNext() {
        current = new Sentence();
        hasNext = Sentence.loadCoNLLSentence(reader, current);
        count++;
    }

    public boolean hasNext() {
        return hasNext && count < maxCount;
    }

    public Sentence next() {
        Sentence result = current;
        getNext();
        return result;
    }

    /**
     * Does nothing, so sentences cannot be removed.
     */
    public void remove() {
    }

    public void setConfiguration(Configuration configuration) {
        // Key sentences caps the count. Absent the key, there is no cap.
        maxCount =  configuration.getInt("sentences", Integer.MAX_VALUE);
    }

    public Configuration getConfiguration() {
        return new Configuration();
    }
}
