/*
 * Joins four inputs, keyed by sentence id, into one closed-world database per LLL sentence: DRS
 * XML parses, an LLL-format sentence file, a gene-name dictionary and a file of per-pair labels.
 * read first has MyElementHandler turn each xdrs element into a database with discourse referents
 * (DRs) and token-index maps. It then loads the dictionary and labels, all of which readLLL needs.
 * readLLL reuses or creates the database for each id, marks dictionary words as genes and adds
 * word, lemma and syntactic-relation atoms. It then calls readGenicInteractions (in training
 * only), createSynPaths and, when a DRS exists, createSemPaths, so every ordered pair of gene
 * mentions gets a path constant and path features.
 */
package thebeast.applications.deepfried;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;

import thebeast.firstorderlogic.Database;
import thebeast.firstorderlogic.EdgeType;
import thebeast.firstorderlogic.Path;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.SimpleDatabase;
import thebeast.firstorderlogic.Type;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.term.Constant;
import thebeast.util.Utilities;

import static thebeast.firstorderlogic.simple.SimpleFormulaFactory.createAtom;

/**
 * read is synchronized because each call replaces the instance maps that the private helpers read
 * and write; malvinasLabels is created once and is only ever added to.
 */
public class LLLDRSMalvinaJoiner {
    //Types

    public static final Type DR = new Type("dr");
    public static final Type WORD = new Type("word");
    public static final Type INDEX = new Type("index");
    public static final Type ROLE = new Type("role");
    public static final Type REL = new Type("rel");
    public static final Type PRED = new Type("pred");
    public static final Type SYNREL = new Type("synrel");

    /**
     * Unary registries of the relation and predicate names that occur; MyElementHandler fills them
     * as it meets pred and rel elements.
     */
    public static final Predicate REL1 = new Predicate("rel1", REL);
    public static final Predicate PRED1 = new Predicate("pred1", PRED);
    /**
     * has_word2 links a DR to each word constant it spans; word_0, word_p1 and word_m1 give a gene
     * DR's own word and the words one position to its right and left.
     */
    public static final Predicate HAS_WORD = new Predicate("has_word2", DR, WORD);
    public static final Predicate WORD_0 = new Predicate("word_0", DR, WORD);
    public static final Predicate WORD_P1 = new Predicate("word_p1", DR, WORD);
    public static final Predicate WORD_M1 = new Predicate("word_m1", DR, WORD);

    /**
     * GENE1 marks the DR constant of each gene mention, and SENTENCE1 holds the whole sentence as
     * one quoted WORD constant.
     */
    public static final Predicate GENE1 = new Predicate("gene", DR);
    public static final Predicate SENTENCE1 = new Predicate("sentence", WORD);
    public static final Type PATH = new Type("path");

    public static final Type GENE = new Type("gene");
    public static final Type DIRECTION = new Type("forward");
    public static final Type POS = new Type("pos");

    /**
     * Link each gene constant G0, G1, ... to its surface word, its canonical dictionary name and
     * its DR constant.
     */
    public static final Predicate GENE_WORD2 = new Predicate("gene-word", GENE, WORD);
    public static final Predicate GENE_CANON2 = new Predicate("gene-canon", GENE, WORD);
    public static final Predicate GENE_DR = new Predicate("gene-dr", GENE, DR);
    /**
     * PATH3 ties a path constant to its ordered gene pair, and FORWARD1 records whether that pair
     * is a GENIC_INTERACTION. The onpath predicates hold edge n-grams of the shortest DRS path and
     * are written by createSemPaths.
     */
    public static final Predicate PATH3 = new Predicate("path", PATH, GENE, GENE);
    public static final Predicate FORWARD1 = new Predicate("forward", false, PATH);
    public static final Predicate ONPATH1_03 = new Predicate("onpath1-0", PATH, REL, DIRECTION);
    public static final Predicate ONPATH1_1l4 = new Predicate("onpath1-1l", PATH, PRED, REL, DIRECTION);
    public static final Predicate ONPATH1_1r4 = new Predicate("onpath1-1r", PATH, REL, PRED, DIRECTION);
    public static final Predicate ONPATH2_05 = new Predicate("onpath2-0", PATH, REL, DIRECTION, REL, DIRECTION);
    public static final Predicate ONPATH2_15 = new Predicate("onpath2-1", PATH, REL, DIRECTION, PRED, REL, DIRECTION);
    /**
     * Both relations are filled only by readGenicInteractions: the first over gene constants, the
     * second over the genes' DR constants.
     */
    public static final Predicate GENIC_INTERACTION =
            new Predicate("genic_interaction", GENE, GENE);
    public static final Predicate GENIC_INTERACTION_DR =
            new Predicate("genic_interaction_dr", DR, DR);
    /**
     * Records each gene's token position in the LLL word list as an INDEX constant.
     */
    public static final Predicate GENE_INDEX =
            new Predicate("geneIndex", GENE, INDEX);
    /**
     * Filled by readLLL's final pair loop for each path constant: the consecutive word bigrams
     * between the two genes.
     */
    public static final Predicate WORD_BIGRAM =
            new Predicate("word_bigram3", PATH, WORD, WORD);
    public static final Predicate POS_BIGRAM =
            new Predicate("pos_bigram3", PATH, POS, POS);
    /**
     * Also per path constant and written in readLLL: the label flag, the token distance, the count
     * of gene words in the span, and the canonical names of both members.
     */
    public static final Predicate MALVINA = new Predicate("malvina", PATH);
    public static final Predicate LENGTH = new Predicate("length", PATH, INDEX);
    public static final Predicate GENESINBETWEEN = new Predicate("inbetween", PATH, INDEX);
    public static final Predicate FIRSTMEMBER = new Predicate("firstmember", PATH, WORD);
    public static final Predicate SECONDMEMBER = new Predicate("secondmember", PATH, WORD);
    public static final Predicate GENEPAIR = new Predicate("genepair", PATH, WORD, WORD);
    public static final Predicate SYNREL3 = new Predicate("synrel", SYNREL, INDEX, INDEX);
    /**
     * Written by createSynPaths over the shortest syntactic-relation path. These are edge
     * unigrams, bigrams and trigrams, plus variants that add the unary predicate of the node
     * before an edge (1l), after it (1r) or between two edges (2-1).
     */
    public static final Predicate SYN1GRAM = new Predicate("syn1gram", PATH, REL, DIRECTION);
    public static final Predicate SYN1_1lGRAM = new Predicate("syn1-1lgram", PATH, PRED, REL, DIRECTION);
    public static final Predicate SYN1_1rGRAM = new Predicate("syn1-1rgram", PATH, DIRECTION, REL, PRED);
    public static final Predicate SYN2GRAM = new Predicate("syn2gram", PATH, REL, DIRECTION, REL, DIRECTION);
    public static final Predicate SYN2_1GRAM = new Predicate("syn2-1gram", PATH, REL, DIRECTION, PRED, REL, DIRECTION);
    public static final Predicate SYN3GRAM = new Predicate("syn3gram", PATH, REL, DIRECTION, REL, DIRECTION, REL, DIRECTION);


    /**
     * Every path feature stores, for each edge, whether it was traversed forward or backward.
     */
    public static final Constant FORWARD = new Constant("forward", DIRECTION);
    public static final Constant BACKWARD = new Constant("backward", DIRECTION);

    /**
     * Rebuilt by each read call. id2database maps a sentence id to its database; it is filled by
     * the DRS handler and extended by readLLL for sentences that have no DRS.
     */
    private HashMap<String, Database> id2database;
    /**
     * For each id, one map from "word_n" (the nth occurrence of a word, counted from 0) to its DRS
     * token index, and one from token index to the DR constant covering it.
     */
    private HashMap<String, HashMap<String, Integer>> id2word2drsIndex;
    private HashMap<String, HashMap<Integer, Constant>> id2drsIndex2constant;
    /**
     * Databases in the order their ID lines appear in the LLL file.
     */
    private LinkedList<Database> result;
    /**
     * Maps every surface variant, and every canonical name, to its canonical name.
     */
    private Map<String, String> dict;
    /**
     * Maps "id,i:j" (sentence id plus the token indices of the first and second gene) to the label
     * text.
     */
    private HashMap<String, String> malvinasLabels = new HashMap<String, String>();

    /**
     * The order matters: readLLL looks up the DRS maps, dict and malvinasLabels, so all three must
     * be filled before it runs. Every database in the returned list has been put into closed-world
     * mode.
     */
    public synchronized List<Database> read(File drsFile, File lllFile, File dictFile,
                                            File malvina, boolean training) throws DocumentException, IOException {
        id2database = new HashMap<String, Database>();
        id2word2drsIndex = new HashMap<String, HashMap<String, Integer>>();
        id2drsIndex2constant = new HashMap<String, HashMap<Integer, Constant>>();
        readDRS(drsFile);
        dict = loadDict(dictFile);
        result = new LinkedList<Database>();
        readMalvinasLabels(malvina);
        readLLL(lllFile, training);
        return result;
    }

    /**
     * Keys and values split at the last comma, so keys may themselves contain commas.
     */
    private void readMalvinasLabels(File malvina) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(malvina));
        String line;
        while ((line = reader.readLine()) != null) {
            // For example, "S1,3:7,correct" gives the key "S1,3:7" and the value "correct". A line
            // with no comma makes lastIndexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException.
            int comma = line.lastIndexOf(',');
            String key = line.substring(0, comma);
            String value = line.substring(comma + 1);
            malvinasLabels.put(key, value);
        }
    }

    /**
     * Each matching xdrs element is handed to MyElementHandler when it ends, and the handler
     * writes straight into the three id-keyed maps.
     */
    private void readDRS(File drsFile) throws DocumentException {
        SAXReader reader = new SAXReader();
        reader.addHandler("/xdrs-output/xdrs",
                new MyElementHandler(id2database,
                        id2word2drsIndex, id2drsIndex2constant));
        reader.read(drsFile);


    }

    /**
     * Expects records of this shape: a line "ID\t<id>", a line whose second tab field is the
     * sentence, and a line of word(index,'text',_,_) terms. Then come lines up to one starting
     * "lemmas", then up to one starting "syntactic_relations", and in training up to one starting
     * "genic_interactions". If a marker is missing, readLine returns null at end of file and the
     * skip loop throws NullPointerException.
     */
    private void readLLL(File lllFile, boolean training) throws IOException {
        BufferedReader lllReader = new BufferedReader(new FileReader(lllFile));
        String line;
        while ((line = lllReader.readLine()) != null) {
            // Only ID lines start a record here; the record's other lines are read inside this
            // block.
            if (line.startsWith("ID")) {
                HashMap<Integer, String> index2word = new HashMap<Integer, String>();
                String id = line.split("\t")[1];
                Database database = id2database.get(id);
                // Without a DRS the sentence gets an empty named database, every gene falls back
                // to a NoDR constant, and createSemPaths is skipped.
                boolean hasDRS = database != null;
                if (!hasDRS) {
                    database = new SimpleDatabase();
                    database.setName(id);
                    id2database.put(id, database);
                }
                database.setClosedWorld(true);
                HashMap<String, Integer> counts = new HashMap<String, Integer>();
                String sentence = lllReader.readLine().split("\t")[1];
                Constant sentenceConstant = database.getConstants().create("'" + sentence +
                        "'", WORD);
                database.setValue(createAtom(SENTENCE1, sentenceConstant), true);

                HashMap<Integer, Constant> lllIndex2constant = new HashMap<Integer, Constant>();
                HashMap<Constant, Integer> constant2lllIndex = new HashMap<Constant, Integer>();
                HashMap<Constant, Integer> gene2lllIndex = new HashMap<Constant, Integer>();
                HashMap<Integer, Constant> lllIndex2gene = new HashMap<Integer, Constant>();
                HashMap<Integer, String> lllIndex2word = new HashMap<Integer, String>();
                LinkedList<Constant> genes = new LinkedList<Constant>();
                LinkedList<Constant> geneConstants = new LinkedList<Constant>();
                // The groups are non-greedy, so group 1 is the index and group 2 the quoted text
                // up to the next comma.
                Pattern wordPattern = Pattern.compile("word\\((.*?),(.*?),.*?,.*?\\)");
                Matcher matcher = wordPattern.matcher(lllReader.readLine());
                int drNr = 0;
                int geneIndex = 0;
                while (matcher.find()) {
                    int index = Integer.parseInt(matcher.group(1));
                    // Strips the first and last characters, which are the quotes around the text.
                    String word = matcher.group(2).substring(1, matcher.group(2).length() - 1);

                    String normalized = normalize(word);
                    // The first occurrence counts 0. Example: "kinase" at positions 4 and 9
                    // becomes "kinase_0" and "kinase_1", the same keys MyElementHandler.onEnd
                    // builds, so the nth LLL occurrence joins the nth DRS occurrence.
                    if (counts.containsKey(normalized)) {
                        counts.put(normalized, counts.get(normalized) + 1);
                    } else {
                        counts.put(normalized, 0);
                    }
                    index2word.put(index, normalized + "_" + counts.get(normalized));
                    lllIndex2word.put(index, normalized);

                    // A word is a gene when the raw word is a dictionary key. Gene constants are
                    // numbered G0, G1, ... in order of appearance within the sentence.
                    if (dict.containsKey(word)) {
                        Constant gene1Constant = database.getConstants().create("G" + (geneIndex++), GENE);
                        geneConstants.add(gene1Constant);
                        gene2lllIndex.put(gene1Constant, index);
                        lllIndex2gene.put(index, gene1Constant);
                        Constant indexConstant = database.getConstants().create(Integer.toString(index), INDEX);
                        database.setValue(createAtom(GENE_INDEX, gene1Constant, indexConstant), true);
                        Constant cw = database.getConstants().create("'" + word + "'", WORD);
                        database.setValue(createAtom(GENE_WORD2, gene1Constant, cw), true);
                        Constant canon = database.getConstants().create("'" + dict.get(denormalize(word)) + "'", WORD);
                        // When the denormalized word is not a dictionary key, the canonical
                        // constant is named "'null'"; it is printed and still stored.
                        if (canon.getName().equals("'null'")) {
                            System.out.println(word);
                            System.out.println(canon);
                        }
                        database.setValue(createAtom(GENE_CANON2, gene1Constant, canon), true);
                        Constant c;
                        // A chain of lookups: occurrence key to DRS token index to DR constant. A
                        // missing step yields null, because HashMap.get returns null for an absent
                        // or null key, and this leads to the fallback below.
                        if (hasDRS) {
                            Map<String, Integer> word2drsIndex = id2word2drsIndex.get(id);
                            Map<Integer, Constant> drsIndex2constant = id2drsIndex2constant.get(id);
                            c = drsIndex2constant.get(word2drsIndex.get(index2word.get(index)));
                        } else {
                            c = new Constant("NoDR" + (drNr++), DR);
                        }
                        if (c == null) {
                            System.out.println("No match: " + word);
                            c = new Constant("NoDR" + (drNr++), DR);
                        }
                        // constant2lllIndex is keyed by the DR constant, so if two gene words
                        // share one DR, the later index overwrites the earlier one.
                        lllIndex2constant.put(index, c);
                        constant2lllIndex.put(c, index);
                        database.setValue(createAtom(GENE1, c), true);
                        database.setValue(createAtom(GENE_DR, gene1Constant, c), true);
                        // genes holds DR constants and geneConstants holds G constants; both grow
                        // in step, so position k in each is the same mention.
                        genes.add(c);
                        System.out.println(c + ": " + word);
                    }
                }
                while (!(line = lllReader.readLine()).startsWith("lemmas"))
                    ;
                Pattern lemPattern = Pattern.compile("lemma\\((.*?),(.*?)\\)");
                Matcher lemMatcher = lemPattern.matcher(line);
                while (lemMatcher.find()) {
                    int index1 = Integer.parseInt(lemMatcher.group(1));
                    // Replaces the first character of the lemma text with "'+". For example,
                    // 'bind' becomes the predicate name "'+bind'", which is made true for that
                    // token's INDEX constant.
                    String relation = "\'+" + lemMatcher.group(2).substring(1);
                    Predicate pred = new Predicate(relation, INDEX);
                    Constant i1 = new Constant(String.valueOf(index1), INDEX);
                    database.setValue(createAtom(pred, i1), true);
                }

                while (!(line = lllReader.readLine()).startsWith("syntactic_relations"))
                    ;
                Pattern relPattern = Pattern.compile("relation\\((.*?),(.*?),(.*?)\\)");
                Matcher relMatcher = relPattern.matcher(line);
                while (relMatcher.find()) {
                    String relation = relMatcher.group(1);
                    int index1 = Integer.parseInt(relMatcher.group(2));
                    int index2 = Integer.parseInt(relMatcher.group(3));
                    // Each relation becomes a binary predicate over token INDEX constants. These
                    // atoms are the edges that getPaths walks in createSynPaths, and the lemma
                    // atoms above are the node labels found there.
                    Predicate pred = new Predicate(relation, INDEX, INDEX);
                    Constant i1 = new Constant(String.valueOf(index1), INDEX);
                    Constant i2 = new Constant(String.valueOf(index2), INDEX);
                    database.setValue(createAtom(pred, i1, i2), true);
                }
                // A neighbour missing at either end of the sentence just leaves out that atom.
                // These word constants are unquoted, unlike the quoted ones in gene-word and
                // bigram atoms, so they are distinct constants.
                for (Constant gene : genes) {
                    int index = constant2lllIndex.get(gene);
                    String w = lllIndex2word.get(index);
                    String wp1 = lllIndex2word.get(index + 1);
                    String wm1 = lllIndex2word.get(index - 1);
                    Constant cw = database.getConstants().create(w, WORD);
                    database.setValue(createAtom(WORD_0, gene, cw), true);
                    database.setValue(createAtom(WORD_0, gene, cw), true);
                    if (wp1 != null) {
                        Constant cwp1 = database.getConstants().create(wp1, WORD);
                        database.setValue(createAtom(WORD_P1, gene, cwp1), true);
                    }
                    if (wm1 != null) {
                        Constant cwm1 = database.getConstants().create(wm1, WORD);
                        database.setValue(createAtom(WORD_M1, gene, cwm1), true);
                    }

                }
                // Interaction lines are read only in training, so outside training no
                // GENIC_INTERACTION atoms are written.
                if (training) {
                    while (!(line = lllReader.readLine()).startsWith("genic_interactions"))
                        ;
                    readGenicInteractions(line, lllIndex2constant, lllIndex2gene, database);
                }

                // Runs after readGenicInteractions so FORWARD1 sees the interaction atoms. It uses
                // the G constants, because GENIC_INTERACTION is over genes.
                createSynPaths(geneConstants, database, gene2lllIndex);
                if (hasDRS) createSemPaths(genes, database);


                FormulaBuilder builder = new FormulaBuilder();

                // Path constants restart at P0 and follow the same nested pair order as
                // createSynPaths and createSemPaths. When the gene DRs are all distinct, the same
                // Pn therefore names the same ordered gene pair in all three.
                int pathcount = 0;
                for (Constant gene1 : genes) {
                    for (Constant gene2 : genes) {
                        if (!gene1.equals(gene2)) {
                            int index1 = constant2lllIndex.get(gene1);
                            int index2 = constant2lllIndex.get(gene2);
                            Constant pathConstant = database.getConstants().create("P" + pathcount++, PATH);
                            String gene1Word = lllIndex2word.get(index1);
                            // lllIndex2word holds the normalized form, so it is denormalized back
                            // to spaces before the dictionary lookup.
                            String word1 = "'" + dict.get(denormalize(gene1Word)) + "'";
                            String gene2Word = lllIndex2word.get(index2);
                            String word2 = "'" + dict.get(denormalize(gene2Word)) + "'";
                            builder.atomByText(GENEPAIR, pathConstant.getName(), word1, word2);
                            database.setValue((Atom) builder.popFormula(), true);
                            builder.atomByText(FIRSTMEMBER, pathConstant.getName(), word1);
                            database.setValue((Atom) builder.popFormula(), true);
                            builder.atomByText(SECONDMEMBER, pathConstant.getName(), word2);
                            database.setValue((Atom) builder.popFormula(), true);
                            // Example: genes at tokens 7 and 3 give length 4 for both orders.
                            builder.atomByText(LENGTH, pathConstant.getName(), String.valueOf(Math.abs(index2 - index1)));
                            database.setValue((Atom) builder.popFormula(), true);
                            // Counts dictionary words at positions min to max-1. For genes at 2
                            // and 5 with another gene at 3, positions 2, 3 and 4 are checked, and
                            // the result is 2 because position 2 is itself a gene.
                            int genesinbetween = 0;
                            for (int i = Math.min(index1, index2); i < Math.max(index1, index2); i++)
                                if (dict.containsKey(lllIndex2word.get(i))) genesinbetween++;
                            builder.atomByText(GENESINBETWEEN, pathConstant.getName(), String.valueOf(genesinbetween));
                            database.setValue((Atom) builder.popFormula(), true);
                            // Matches the label file key built in readMalvinasLabels. A missing
                            // label, or any label other than "correct", sets the atom false.
                            String key = id + "," + index1 + ":" + index2;
                            String label = malvinasLabels.get(key);
                            builder.atom(MALVINA, pathConstant);
                            database.setValue((Atom) builder.popFormula(), label != null && label.equals("correct"));
                            // Walks from the smaller index to the larger one, inclusive. For genes
                            // at 3 and 5 this adds (w3,w4) and (w4,w5), so both orders of a pair
                            // get the same bigrams under different path constants.
                            if (index1 < index2) {
                                String previous = "'" + lllIndex2word.get(index1) + "'";
                                for (int i = index1 + 1; i <= index2; i++) {
                                    String next = "'" + lllIndex2word.get(i) + "'";
                                    builder.atomByText(WORD_BIGRAM, pathConstant.getName(), previous, next);
                                    database.setValue((Atom) builder.popFormula(), true);
                                    previous = next;
                                }
                            } else {
                                String previous = "'" + lllIndex2word.get(index2) + "'";
                                for (int i = index2 + 1; i <= index1; i++) {
                                    String next = "'" + lllIndex2word.get(i) + "'";
                                    builder.atomByText(WORD_BIGRAM, pathConstant.getName(), previous, next);
                                    database.setValue((Atom) builder.popFormula(), true);
                                    previous = next;
                                }
                            }
                        }
                    }
                }


                result.add(database);
            }
        }

    }

    /**
     * Scans the single genic_interactions line for genic_interaction(i,j) terms, where i and j are
     * token indices. Each term writes one DR-level and one gene-level atom.
     */
    private void readGenicInteractions(String line, HashMap<Integer, Constant> lllIndex2constant, HashMap<Integer,
            Constant> lllIndex2gene, Database database) {
        Pattern gaPattern = Pattern.compile("genic_interaction\\((.*?),(.*?)\\)");
        Matcher matcher = gaPattern.matcher(line);
        // Fallback DR names count from NoGeneDR0 on each call, apart from the DRS referents DR0, ...
        // and the genes' fallbacks NoDR0, ...
        Constant c1 = null, c2 = null, g1 = null, g2 = null;
        int drNr = 0;
        while (matcher.find()) {
            int index1 = Integer.parseInt(matcher.group(1));
            int index2 = Integer.parseInt(matcher.group(2));
            c1 = lllIndex2constant.get(index1);
            c2 = lllIndex2constant.get(index2);
            g1 = lllIndex2gene.get(index1);
            g2 = lllIndex2gene.get(index2);
            if (c1 == null) {
                c1 = new Constant("NoGeneDR" + (drNr++), DR);
            }
            if (c2 == null) {
                c2 = new Constant("NoGeneDR" + (drNr++), DR);
            }

            database.setValue(createAtom(GENIC_INTERACTION_DR, c1, c2), true);
            database.setValue(createAtom(GENIC_INTERACTION, g1, g2), true);
        }
    }

    /**
     * For each ordered pair of gene DRs, finds the shortest DR-graph path and records edge
     * unigrams, bigrams and node-label variants under that pair's path constant.
     */
    private void createSemPaths(LinkedList<Constant> genes, Database database) {
        int pathcount = 0;
        int gene1Index = 0;
        FormulaBuilder builder = new FormulaBuilder();
        if(database.getName() == null) {
            System.out.println(database.getName() + " Problem: ");
            System.out.println(database.getDomain(GENIC_INTERACTION));
        }
        for (Constant gen1 : genes) {
            // Both counters advance before the comparison, so comparing them excludes a gene
            // paired with itself by list position rather than by constant equality. The constants
            // created here are not used.
            database.getConstants().create("G" + (gene1Index++), GENE);
            int gene2Index = 0;
            for (Constant gen2 : genes) {
                database.getConstants().create("G" + (gene2Index++), GENE);
                if (gene1Index != gene2Index) {
                    Iterable<Path> paths = database.getPaths(gen1, gen2, DR);
                    // The path constant is taken before the no-path check, so numbering stays
                    // aligned with the other pair loops even when a pair is skipped.
                    Constant pathConstant = database.getConstants().create("P" + pathcount++, PATH);
                    int minLength = Integer.MAX_VALUE;
                    Path shortestPath = null;
                    // Keeps the first path of strictly minimal length that has no
                    // GENIC_INTERACTION_DR edge, so path features never run through the
                    // interaction atoms readGenicInteractions wrote.
                    for (Path path : paths) {
                        boolean containsGA = false;
                        for (Iterator<EdgeType> it = path.getEdgeTypes().iterator(); !containsGA && it.hasNext(); )
                            containsGA = it.next().getPredicate().equals(GENIC_INTERACTION_DR);
                        if (!containsGA && path.length() < minLength) {
                            shortestPath = path;
                            minLength = path.length();
                        }

                    }
                    if (shortestPath == null) {
                        System.out.println("CAUTION, no shortest path between " + gen1 + " and " + gen2);
                        System.out.println(database.getName());
                        continue;
                    }
                    System.out.println("Length: " + shortestPath.length());
                    // The path's constant list has one more entry than its edges: constants[i] and
                    // constants[i+1] are the nodes before and after edge i. The right-node loop
                    // indexes i+1 and relies on this.
                    EdgeType[] edges = shortestPath.getEdgeTypes().toArray(new EdgeType[0]);
                    Constant[] constants = shortestPath.getConstants().toArray(new Constant[0]);
                    for (int i = 0; i < edges.length; i++) {
                        Predicate predicate = edges[i].getPredicate();
                        // Gene-level interaction edges contribute no features.
                        if (predicate.equals(GENIC_INTERACTION)) continue;
                        Constant predConstant = new Constant(predicate.getName(), REL);
                        builder.atom(ONPATH1_03, pathConstant, predConstant, edges[i].isForward() ? FORWARD : BACKWARD);
                        database.setValue((Atom) builder.popFormula(), true);
                    }
                    // Example: edges a (forward) then b (backward) give onpath2-0(P, a, forward,
                    // b, backward).
                    for (int i = 1; i < edges.length; i++) {
                        Predicate p2 = edges[i].getPredicate();
                        Predicate p1 = edges[i - 1].getPredicate();
                        if (p1.equals(GENIC_INTERACTION) || p2.equals(GENIC_INTERACTION)) continue;
                        Constant predConstant1 = new Constant(p1.getName(), REL);
                        Constant predConstant2 = new Constant(p2.getName(), REL);
                        Constant dir1 = edges[i - 1].isForward() ? FORWARD : BACKWARD;
                        Constant dir2 = edges[i].isForward() ? FORWARD : BACKWARD;
                        builder.atom(ONPATH2_05, pathConstant, predConstant1, dir1, predConstant2, dir2);
                        database.setValue((Atom) builder.popFormula(), true);
                    }
                    // Pairs each edge with every true unary atom of the node on its left, for
                    // instance a pred like _foo1 that MyElementHandler set on that DR.
                    for (int i = 0; i < edges.length; i++) {
                        Predicate p2 = edges[i].getPredicate();
                        for (Atom trueAtom : database.getTrueNnaryAtoms(1, constants[i])) {
                            if (p2.equals(GENIC_INTERACTION)) continue;
                            Constant predConstant2 = new Constant(p2.getName(), REL);
                            Constant dir2 = edges[i].isForward() ? FORWARD : BACKWARD;
                            Constant oneNary = new Constant(trueAtom.getPredicate().getName(), PRED);
                            builder.atom(ONPATH1_1l4, pathConstant, oneNary,
                                    predConstant2, dir2);
                            database.setValue((Atom) builder.popFormula(), true);

                        }
                    }
                    // Same as above, but with the node on the right of each edge.
                    for (int i = 0; i < edges.length; i++) {
                        Predicate p2 = edges[i].getPredicate();
                        for (Atom trueAtom : database.getTrueNnaryAtoms(1, constants[i + 1])) {
                            if (p2.equals(GENIC_INTERACTION)) continue;
                            Constant predConstant2 = new Constant(p2.getName(), REL);
                            Constant dir2 = edges[i].isForward() ? FORWARD : BACKWARD;
                            Constant oneNary = new Constant(trueAtom.getPredicate().getName(), PRED);
                            builder.atom(ONPATH1_1r4, pathConstant, predConstant2, oneNary,
                                    dir2);
                            database.setValue((Atom) builder.popFormula(), true);

                        }
                    }
                    // For each adjacent edge pair, puts the shared middle node's unary predicates
                    // between them.
                    for (int i = 1; i < edges.length; i++) {
                        Predicate p2 = edges[i].getPredicate();
                        Predicate p1 = edges[i - 1].getPredicate();
                        for (Atom trueAtom : database.getTrueNnaryAtoms(1, constants[i])) {
                            if (p1.equals(GENIC_INTERACTION) || p2.equals(GENIC_INTERACTION)) continue;
                            Constant predConstant1 = new Constant(p1.getName(), REL);
                            Constant predConstant2 = new Constant(p2.getName(), REL);
                            Constant dir1 = edges[i - 1].isForward() ? FORWARD : BACKWARD;
                            Constant dir2 = edges[i].isForward() ? FORWARD : BACKWARD;
                            Constant oneNary = new Constant(trueAtom.getPredicate().getName(), PRED);
                            builder.atom(ONPATH2_15, pathConstant, predConstant1, dir1, oneNary,
                                    predConstant2, dir2);
                            database.setValue((Atom) builder.popFormula(), true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does the same over the syntactic graph of token INDEX constants. It also records, for every
     * ordered gene pair, the pair itself and whether it interacts, even when no path exists.
     */
    private void createSynPaths(LinkedList<Constant> genes, Database database, HashMap<Constant, Integer> gene2lllIndex) {
        int pathcount = 0;
        FormulaBuilder builder = new FormulaBuilder();
        if(database.getName() == null) {
            System.out.println(database.getName() + " Problem: ");
            System.out.println(database.getDomain(GENIC_INTERACTION));
        }
        for (Constant gen1 : genes) {
            for (Constant gen2 : genes) {
                if (!gen1.equals(gen2)) {
                    int lllIndex1 = gene2lllIndex.get(gen1);
                    int lllIndex2 = gene2lllIndex.get(gen2);
                    // The INDEX constants are named by token position, the same names the relation
                    // and lemma atoms in readLLL use, so getPaths can connect them.
                    Iterable<Path> paths = database.getPaths(new Constant(String.valueOf(lllIndex1), INDEX),
                            new Constant(String.valueOf(lllIndex2), INDEX), INDEX);
                    boolean forward = database.getValue(createAtom(GENIC_INTERACTION, gen1, gen2));
                    // PATH3 and FORWARD1 are written before the path check, so pairs with no
                    // syntactic path still carry them.
                    Constant pathConstant = database.getConstants().create("P" + pathcount++, PATH);
                    builder.atom(PATH3, pathConstant, gen1, gen2);
                    database.setValue((Atom) builder.popFormula(), true);
                    builder.atom(FORWARD1, pathConstant);
                    database.setValue((Atom) builder.popFormula(), forward);
                    int minLength = Integer.MAX_VALUE;
                    Path shortestPath = null;
                    // Uses the same selection rule as createSemPaths: the first path of strictly
                    // minimal length with no GENIC_INTERACTION_DR edge.
                    for (Path path : paths) {
                        boolean containsGA = false;
                        for (Iterator<EdgeType> it = path.getEdgeTypes().iterator(); !containsGA && it.hasNext(); ) {
                            containsGA = it.next().getPredicate().equals(GENIC_INTERACTION_DR);
                        }
                        if (!containsGA && path.length() < minLength) {
                            shortestPath = path;
                            minLength = path.length();
                        }

                    }
                    if (shortestPath == null) {
                        continue;
                    }
                    EdgeType[] edges = shortestPath.getEdgeTypes().toArray(new EdgeType[0]);
                    Constant[] constants = shortestPath.getConstants().toArray(new Constant[0]);
                    for (int i = 0; i < edges.length; i++) {
                        Predicate predicate = edges[i].getPredicate();
                        Constant predConstant = new Constant(predicate.getName(), REL);
                        builder.atom(SYN1GRAM, pathConstant, predConstant, edges[i].isForward() ? FORWARD : BACKWARD);
                        database.setValue((Atom) builder.popFormula(), true);
                    }
                    for (int i = 1; i < edges.length; i++) {
                        Predicate p2 = edges[i].getPredicate();
                        Predicate p1 = edges[i - 1].getPredicate();
                        Constant predConstant1 = new Constant(p1.getName(), REL);
                        Constant predConstant2 = new Constant(p2.getName(), REL);
                        Constant dir1 = edges[i - 1].isForward() ? FORWARD : BACKWARD;
                        Constant dir2 = edges[i].isForward() ? FORWARD : BACKWARD;
                        builder.atom(SYN2GRAM, pathConstant, predConstant1, dir1, predConstant2, dir2);
                        database.setValue((Atom) builder.popFormula(), true);
                    }
                    // Trigrams need three edges. For edges e0, e1, e2 only i = 2 runs, giving one
                    // syn3gram.
                    for (int i = 2; i < edges.length; i++) {
                        Predicate p3 = edges[i].getPredicate();
                        Predicate p2 = edges[i - 1].getPredicate();
                        Predicate p1 = edges[i - 2].getPredicate();
                        Constant predConstant1 = new Constant(p1.getName(), REL);
                        Constant predConstant2 = new Constant(p2.getName(), REL);
                        Constant predConstant3 = new Constant(p3.getName(), REL);
                        Constant dir1 = edges[i - 2].isForward() ? FORWARD : BACKWARD;
                        Constant dir2 = edges[i - 1].isForward() ? FORWARD : BACKWARD;
                        Constant dir3 = edges[i].isForward() ? FORWARD : BACKWARD;
                        builder.atom(SYN3GRAM, pathConstant, predConstant1, dir1, predConstant2, dir2, predConstant3, dir3);
                        database.setValue((Atom) builder.popFormula(), true);
                    }
                    // Node labels here are the lemma predicates from readLLL, for example
                    // "'+bind'" on the token left of the edge.
                    for (int i = 0; i < edges.length; i++) {
                        Predicate p2 = edges[i].getPredicate();
                        for (Atom trueAtom : database.getTrueNnaryAtoms(1, constants[i])) {

                            Constant predConstant2 = new Constant(p2.getName(), REL);
                            Constant dir2 = edges[i].isForward() ? FORWARD : BACKWARD;
                            Constant oneNary = new Constant(trueAtom.getPredicate().getName(), PRED);
                            builder.atom(SYN1_1lGRAM, pathConstant, oneNary,
                                    predConstant2, dir2);
                            database.setValue((Atom) builder.popFormula(), true);

                        }
                    }
                    for (int i = 0; i < edges.length; i++) {
                        Predicate p2 = edges[i].getPredicate();
                        for (Atom trueAtom : database.getTrueNnaryAtoms(1, constants[i + 1])) {

                            Constant predConstant2 = new Constant(p2.getName(), REL);
                            Constant dir2 = edges[i].isForward() ? FORWARD : BACKWARD;
                            Constant oneNary = new Constant(trueAtom.getPredicate().getName(), PRED);
                            // The argument order (direction, relation, pred) follows the
                            // syn1-1rgram signature.
                            builder.atom(SYN1_1rGRAM, pathConstant, dir2, predConstant2,
                                    oneNary);
                            database.setValue((Atom) builder.popFormula(), true);

                        }
                    }
                    // The label of the node shared by edges i-1 and i sits between them.
                    for (int i = 1; i < edges.length; i++) {
                        Predicate p2 = edges[i].getPredicate();
                        Predicate p1 = edges[i - 1].getPredicate();
                        for (Atom trueAtom : database.getTrueNnaryAtoms(1, constants[i])) {
                            Constant predConstant1 = new Constant(p1.getName(), REL);
                            Constant predConstant2 = new Constant(p2.getName(), REL);
                            Constant dir1 = edges[i - 1].isForward() ? FORWARD : BACKWARD;
                            Constant dir2 = edges[i].isForward() ? FORWARD : BACKWARD;
                            Constant oneNary = new Constant(trueAtom.getPredicate().getName(), PRED);
                            builder.atom(SYN2_1GRAM, pathConstant, predConstant1, dir1, oneNary,
                                    predConstant2, dir2);
                            database.setValue((Atom) builder.popFormula(), true);
                        }
                    }
                }
            }


        }

    }

    /**
     * Each tab-separated line is a canonical name followed by its variants, all mapped to it. For
     * example, "abc\tAbc\tABC" yields three entries pointing to "abc". Lines starting with '%' and
     * empty lines are skipped, and a later line wins for a repeated variant.
     */
    private Map<String, String> loadDict(File dictFile) throws IOException {
        BufferedReader dictReader = new BufferedReader(new FileReader(dictFile));
        HashMap<String, String> result = new HashMap<String, String>();
        String line;
        while ((line = dictReader.readLine()) != null) {
            if (line.startsWith("%") || line.equals("")) continue;
            StringTokenizer tokenizer = new StringTokenizer(line, "\t");
            String canonical = tokenizer.nextToken();
            result.put(canonical, canonical);
            while (tokenizer.hasMoreTokens()) {
                result.put(tokenizer.nextToken(), canonical);
            }
        }
        return result;
    }


    /**
     * Spaces become '#' so multi-word tokens form one key. denormalize(normalize(s)) equals s only
     * when s contains no '#'.
     */
    private String normalize(String s) {
        return s.replace(' ', '#');
    }

    private String denormalize(String s) {
        return s.replace('#', ' ');
    }


    /**
     * Builds one database per xdrs element. The DR, word and index maps are reset for each element
     * and registered in the shared id-keyed maps.
     */
    private static class MyElementHandler implements ElementHandler {

        /**
         * Per-element state: token text by index, "text_n" to index, index to DR constant, and the
         * original-to-DRn renaming.
         */
        HashMap<String, Integer> word2index;
        HashMap<Integer, Constant> index2constant;
        FormulaBuilder builder = new FormulaBuilder();
        /**
         * Shared with the outer class and filled for every element processed.
         */
        private final HashMap<String, Database> id2database;
        private final HashMap<String, HashMap<String, Integer>> id2word2index;
        private final HashMap<String, HashMap<Integer, Constant>> id2index2constant;
        private HashMap<Integer, String> index2word;
        private HashMap<String, String> drNameMapping;


        public MyElementHandler(HashMap<String, Database> id2database,
                                HashMap<String, HashMap<String, Integer>> id2word2index,
                                HashMap<String, HashMap<Integer, Constant>> id2index2constant) {
            this.id2database = id2database;
            this.id2word2index = id2word2index;
            this.id2index2constant = id2index2constant;
        }

        public void onStart(ElementPath elementPath) {

        }

        /**
         * Words are read first, because processDRS looks word constants up by text through
         * index2word.
         */
        public void onEnd(ElementPath elementPath) {
            Element xdrs = elementPath.getCurrent();
            SimpleDatabase database = new SimpleDatabase();
            String id = xdrs.attributeValue("id");
            database.setName(id);
            id2database.put(id, database);
            word2index = new HashMap<String, Integer>();
            index2constant = new HashMap<Integer, Constant>();
            index2word = new HashMap<Integer, String>();
            drNameMapping = new HashMap<String, String>();
            id2word2index.put(id, word2index);
            id2index2constant.put(id, index2constant);
            Iterator words = xdrs.selectNodes("words/word").iterator();
            // Same occurrence numbering as readLLL, starting at 0, so "text_n" keys line up across
            // the two files.
            HashMap<String, Integer> seen = new HashMap<String, Integer>();
            while (words.hasNext()) {
                Element word = (Element) words.next();
                String text = word.getText();
                if (seen.containsKey(text)) {
                    seen.put(text, seen.get(text) + 1);
                } else {
                    seen.put(text, 0);
                }
                Constant c = new Constant(text, WORD);
                database.addConstant(c);
                int index = Integer.parseInt(word.attributeValue("index"));
                word2index.put(text + "_" + seen.get(text), index);
                index2word.put(index, text);
            }
            // Only POS constants are added; the index is parsed but not stored.
            Iterator pos = xdrs.selectNodes("postags/postag").iterator();
            while (pos.hasNext()) {
                Element element = (Element) pos.next();
                String text = element.getText();
                Constant c = new Constant(text, POS);
                database.addConstant(c);
                int index = Integer.parseInt(element.attributeValue("index"));
            }
            // The top-level DRS has no event context, so its preds become unary.
            processDRS((Element) xdrs.selectSingleNode("drs"), database, null);
            // Detaching removes the processed element from the dom4j tree, so the document being
            // built does not keep every xdrs.
            xdrs.detach();
        }

        /**
         * Refs come first, because preds, rels and props fetch DR constants by name with
         * getConstant. Preds are processed before props, so an _event1 atom set in this DRS is
         * visible to processProp. Nested imp, not and or boxes reuse the same context and name
         * mapping.
         */
        void processDRS(Element drs, SimpleDatabase database, Constant context) {
            //read drs refs
            Iterator dr = drs.selectNodes("dr").iterator();
            while (dr.hasNext()) {
                Element drElement = (Element) dr.next();
                String name = nameMapping(drElement.getTextTrim());
                Constant c = database.getConstants().create(name, DR);
                String indexList = drElement.attributeValue("index");
                // Strips the outer brackets of an index list such as "[3,4]". Each listed token
                // maps to this DR; a later DR listing the same token overwrites it.
                String noBrackets = indexList.substring(1, indexList.length() - 1);
                for (String index : Utilities.parseCommaSeparatedList(noBrackets)) {
                    int intIndex = Integer.parseInt(index);
                    index2constant.put(intIndex, c);
                    Constant wordConstant = database.getConstants().getConstant(index2word.get(intIndex));
                    Atom atom = createAtom(HAS_WORD, c, wordConstant);
                    database.setValue(atom, true);
                }
            }
            Iterator preds = drs.selectNodes("pred").iterator();
            while (preds.hasNext()) {
                Element predElement = (Element) preds.next();
                processPred(predElement, database, context);
            }
            Iterator rels = drs.selectNodes("rel").iterator();
            while (rels.hasNext()) {
                Element relElement = (Element) rels.next();
                processRel(relElement, database);
            }
            Iterator props = drs.selectNodes("prop").iterator();
            while (props.hasNext()) {
                Element propElement = (Element) props.next();
                processProp(propElement, database);
            }

            Iterator subdrs = drs.selectNodes("imp/drs").iterator();
            while (subdrs.hasNext()) {
                Element drsElement = (Element) subdrs.next();
                processDRS(drsElement, database, context);
            }

            subdrs = drs.selectNodes("not/drs").iterator();
            while (subdrs.hasNext()) {
                Element drsElement = (Element) subdrs.next();
                processDRS(drsElement, database, context);
            }
            subdrs = drs.selectNodes("or/drs").iterator();
            while (subdrs.hasNext()) {
                Element drsElement = (Element) subdrs.next();
                processDRS(drsElement, database, context);
            }

        }

        /**
         * With no context, a pred becomes a unary predicate "_<text>1" on its argument, registered
         * in PRED1. Inside an event context it becomes a binary "_<text>2" from the event DR to
         * the argument, registered in REL1. Example: text "foo" gives "_foo1" or "_foo2".
         */
        void processPred(Element pred, SimpleDatabase database, Constant context) {
            String bracketString = pred.attributeValue("index");
            String indices = bracketString.substring(1, bracketString.length() - 1);
            Constant constant = null;
            String drName = nameMapping(pred.attributeValue("arg"));
            if (context == null) {
                String name = "_" + pred.getTextTrim() + "1";
                Predicate predicate = new Predicate(name, DR);
                constant = database.getConstants().getConstant(drName);
                Atom atom = createAtom(predicate, constant);
                database.setValue(atom, true);
                Constant c = database.getConstants().create(name, PRED);
                Atom a = createAtom(PRED1, c);
                database.setValue(a, true);
            } else {
                String name = "_" + pred.getTextTrim() + "2";
                Predicate predicate = new Predicate(name, DR, DR);
                Constant constant1 = context;
                constant = database.getConstants().getConstant(drName);
                Atom atom = createAtom(predicate, constant1, constant);
                database.setValue(atom, true);
                Constant c = database.getConstants().create(name, REL);
                Atom a = createAtom(REL1, c);
                database.setValue(a, true);

            }
            if (!indices.equals("[]")) {
                for (String index : Utilities.parseCommaSeparatedList(indices)) {
                    // The pred's tokens are remapped to its argument DR, overriding any mapping
                    // made from the dr elements.
                    index2constant.put(Integer.parseInt(index), constant);
                }
            }
        }

        /**
         * Every rel becomes a binary "_<text>2" predicate between its two argument DRs and is
         * registered in REL1.
         */
        void processRel(Element rel, SimpleDatabase database) {
            String name = "_" + rel.getTextTrim() + "2";
            Predicate predicate = new Predicate(name, DR, DR);
            String drName1 = nameMapping(rel.attributeValue("arg1"));
            String drName2 = nameMapping(rel.attributeValue("arg2"));
            Constant constant1 = database.getConstants().getConstant(drName1);
            Constant constant2 = database.getConstants().getConstant(drName2);
            Atom atom = createAtom(predicate, constant1, constant2);
            database.setValue(atom, true);
            Constant c = database.getConstants().create(name, REL);
            Atom a = createAtom(REL1, c);
            database.setValue(a, true);
        }

        /**
         * If the prop's argument DR already has a true _event1 atom, the inner DRS is processed
         * with that DR as context, turning its preds into binary relations from the event.
         */
        void processProp(Element prop, SimpleDatabase database) {
            Predicate event = new Predicate("_event1", DR);
            Constant argument = database.getConstants().getConstant(nameMapping(prop.attributeValue("argument")));
            Atom atom = createAtom(event, argument);
            boolean isEvent = database.getValue(atom);
            processDRS((Element) prop.selectSingleNode("drs"), database, isEvent ? argument : null);
        }

        /**
         * Numbers DRs in first-seen order within one xdrs element: "x3" then "e1" then "x3" again
         * gives DR0, DR1, DR0.
         */
        String nameMapping(String original) {
            if (drNameMapping.containsKey(original)) return drNameMapping.get(original);
            String name = "DR" + drNameMapping.size();
            drNameMapping.put(original, name);
            return name;
        }


    }

}
