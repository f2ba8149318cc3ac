/*
 * Builds one logical database per sentence by joining two inputs: an XML file of discourse
 * representation structures, which a dom4j handler turns into per-id databases of referent,
 * predicate and relation facts, and a line-based sentence file whose words are checked against a
 * gene dictionary. read runs the steps in a fixed order: parse the XML, load the dictionary, then
 * walk the sentence file. That pass looks up each id's database and adds gene, word-context and,
 * when training, interaction facts. It then derives path features between every ordered pair of
 * gene referents. The per-id maps filled while parsing are shared instance state that the sentence
 * pass reads to align tokens with referents, and only sentences whose id has a parsed structure
 * are returned.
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
import org.xml.sax.SAXException;

import thebeast.firstorderlogic.Database;
import thebeast.firstorderlogic.EdgeType;
import thebeast.firstorderlogic.Path;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.SimpleDatabase;
import thebeast.firstorderlogic.Type;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.simple.SimpleFormulaFactory;
import thebeast.firstorderlogic.term.Constant;
import thebeast.util.Utilities;

/**
 * Produces semantic paths.
 */
public class LLLDRSJoiner2 {

  //some types
  public static final Type DR = new Type("dr");
  public static final Type WORD = new Type("word");
  public static final Type INDEX = new Type("index");
  public static final Type ROLE = new Type("role");
  public static final Type REL = new Type("rel");
  public static final Type PRED = new Type("pred");

  /**
   * Membership facts: processPred and processRel make rel1 and pred1 true on constants named after
   * the predicates they create, so both name sets can be enumerated later.
   */
  public static final Predicate REL1 = new Predicate("rel1", REL);
  public static final Predicate PRED1 = new Predicate("pred1", PRED);

  //some predicates
  public static final Predicate HAS_WORD = new Predicate("has_word2", DR, WORD);
  /**
   * Set in readLLL's context-window loop: the normalized word at, one after and one before each
   * gene token.
   */
  public static final Predicate WORD_0 = new Predicate("word_0", DR, WORD);
  public static final Predicate WORD_P1 = new Predicate("word_p1", DR, WORD);
  public static final Predicate WORD_M1 = new Predicate("word_m1", DR, WORD);
  /**
   * True on the DR constant of every gene token found in the dictionary.
   */
  public static final Predicate GENE1 = new Predicate("gene", DR);
  public static final Predicate SENTENCE1 = new Predicate("sentence", WORD);

  //even more types
  public static final Type PATH = new Type("path");
  public static final Type GENE = new Type("gene");
  public static final Type DIRECTION = new Type("forward");
  public static final Type POS = new Type("pos");

  //even more predicates
  public static final Predicate GENE_WORD2 = new Predicate("gene-word", GENE, WORD);
  public static final Predicate GENE_CANON2 = new Predicate("gene-canon", GENE, WORD);
  /**
   * Links each gene constant G0, G1, … to the DR constant of its token.
   */
  public static final Predicate GENE_DR = new Predicate("gene-dr", GENE, DR);
  /**
   * One path atom per ordered pair of distinct gene positions, created in createSemPaths with path
   * constants P0, P1, … in loop order.
   */
  public static final Predicate PATH3 = new Predicate("path", PATH, GENE, GENE);
  public static final Predicate FORWARD1 = new Predicate("forward", false, PATH);
  /**
   * The onpath atoms describe the chosen shortest path. 1-0 is one edge; 1-1l and 1-1r are an edge
   * plus a unary predicate at the node before or after it; 2-0 is two consecutive edges; 2-1 is
   * two consecutive edges plus a unary predicate at the node between them.
   */
  public static final Predicate ONPATH1_03 = new Predicate("onpath1-0", PATH, REL, DIRECTION);
  public static final Predicate ONPATH1_1l4 = new Predicate("onpath1-1l", PATH, PRED, REL, DIRECTION);
  public static final Predicate ONPATH1_1r4 = new Predicate("onpath1-1r", PATH, REL, PRED, DIRECTION);
  public static final Predicate ONPATH2_05 = new Predicate("onpath2-0", PATH, REL, DIRECTION, REL, DIRECTION);
  public static final Predicate ONPATH2_15 = new Predicate("onpath2-1", PATH, REL, DIRECTION, PRED, REL, DIRECTION);
  public static final Predicate GENIC_INTERACTION = new Predicate("genic_interaction", GENE, GENE);
  /**
   * Filled only in training mode from the sentence file; createSemPaths reads it for the forward
   * flag and drops any path that uses it.
   */
  public static final Predicate GENIC_INTERACTION_DR = new Predicate("genic_interaction_dr", DR, DR);
  public static final Predicate GENE_INDEX = new Predicate("geneIndex", GENE, INDEX);
  /**
   * Filled from the naive word-substring paths between gene tokens.
   */
  public static final Predicate WORD_BIGRAM = new Predicate("word_bigram3", PATH, WORD, WORD);
  public static final Predicate POS_BIGRAM = new Predicate("pos_bigram3", PATH, POS, POS);


  //some constants
  public static final Constant FORWARD = new Constant("forward", DIRECTION);
  public static final Constant BACKWARD = new Constant("backward", DIRECTION);
  /**
   * Keyed by the xdrs id attribute; the XML handler fills it and readLLL reads it.
   */
  private HashMap<String, Database> id2database;
  /**
   * Per id, maps "text_k" (the k-th occurrence of a word text, counting from 0) to the token index
   * in the DRS.
   */
  private HashMap<String, HashMap<String, Integer>> id2word2drsIndex;
  /**
   * Per id, maps a DRS token index to a DR constant; pred indices processed later overwrite those
   * set by dr elements.
   */
  private HashMap<String, HashMap<Integer, Constant>> id2drsIndex2constant;
  private LinkedList<Database> result;
  /**
   * Maps every dictionary surface form, the canonical form included, to its canonical form.
   */
  private Map<String, String> dict;

  /**
   * The method is synchronized because it replaces every instance field on each call. readDRS must
   * run before readLLL, which looks up databases and index maps by id, and the dictionary must be
   * loaded before genes are detected.
   */
  public synchronized List<Database> read(File drsFile, File lllFile, File dictFile, boolean training) throws DocumentException, IOException {
    id2database = new HashMap<String, Database>();
    id2word2drsIndex = new HashMap<String, HashMap<String, Integer>>();
    id2drsIndex2constant = new HashMap<String, HashMap<Integer, Constant>>();
    readDRS(drsFile);
    dict = loadDict(dictFile);
    result = new LinkedList<Database>();
    readLLL(lllFile, training);
    return result;
  }

  private void readDRS(File drsFile) throws DocumentException {
    SAXReader reader = new SAXReader();
    //do not resolve external entities
    try {
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (SAXException e) {
      // Wrapping the SAX failure keeps DocumentException as the only parser exception callers have
      // to handle.
      throw new DocumentException(e);
    }
    // The handler fires once per completed xdrs element, so each sentence structure is processed
    // as soon as its element closes.
    reader.addHandler("/xdrs-output/xdrs", new MyElementHandler(id2database, id2word2drsIndex, id2drsIndex2constant));
    reader.read(drsFile);
  }

  /**
   * Expected block layout: a line "ID\t<id>", then a sentence line with the text in its second tab
   * field, then one line of word(...) facts, and in training mode a later line starting with
   * genic_interactions.
   */
  private void readLLL(File lllFile, boolean training) throws IOException {
    BufferedReader lllReader = new BufferedReader(new FileReader(lllFile));
    String line;
    while ((line = lllReader.readLine()) != null) {
      // Keys here are "normalized_k", built to match the "text_k" keys that the XML handler
      // writes, so the k-th occurrence of a word in both inputs lines up.
      HashMap<Integer, String> index2word = new HashMap<Integer, String>();
      if (line.startsWith("ID")) {
        String id = line.split("\t")[1];
        Database database = id2database.get(id);
        boolean hasDRS = database != null;
        // The rest of a skipped block is consumed by this same loop; those lines do not start with
        // ID, so nothing else happens for them.
        if (!hasDRS) continue;
        database.setClosedWorld(true);
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        line = lllReader.readLine();
        String sentence = line.split("\t")[1];
        // The whole sentence becomes one WORD constant wrapped in single quotes.
        Constant sentenceConstant = database.getConstants().create("'" + sentence + "'", WORD);
        database.setValue(SimpleFormulaFactory.createAtom(SENTENCE1, sentenceConstant), true);
        HashMap<Integer, Constant> lllIndex2constant = new HashMap<Integer, Constant>();
        HashMap<Constant, Integer> constant2lllIndex = new HashMap<Constant, Integer>();
        HashMap<Integer, String> lllIndex2word = new HashMap<Integer, String>();
        LinkedList<Constant> genes = new LinkedList<Constant>();
        line = lllReader.readLine();
        // Captures the first two arguments of each word fact. For word(3,'a b',x,y), group 1 is 3
        // and group 2 is 'a b' with its quotes.
        Pattern wordPattern = Pattern.compile("word\\((.*?),(.*?),.*?,.*?\\)");
        Matcher matcher = wordPattern.matcher(line);
        int drNr = 0;
        int geneIndex = 0;
        while (matcher.find()) {
          int index = Integer.parseInt(matcher.group(1));
          // Drops the surrounding quote characters from the second argument.
          String word = matcher.group(2).substring(1, matcher.group(2).length() - 1);
          String normalized = normalize(word);
          // The first occurrence counts as 0. A third "the" in a sentence therefore gets the key
          // "the_2", matching the DRS handler's numbering.
          if (counts.containsKey(normalized))
            counts.put(normalized, counts.get(normalized) + 1);
          else
            counts.put(normalized, 0);
          // Because the key uses the normalized text, a word with spaces only matches a DRS word
          // whose text spells those spaces as '~'.
          index2word.put(index, normalized + "_" + counts.get(normalized));
          lllIndex2word.put(index, normalized);
          //find out if this word is a gene
          if (dict.containsKey(word)) {
            // Gene constants are numbered in token order, G0, G1, …; createSemPaths recreates the
            // same names in the same order to refer back to them.
            Constant gene1Constant = database.getConstants().create("G" + (geneIndex++), GENE);
            Constant indexConstant = database.getConstants().create(Integer.toString(index), INDEX);
            database.setValue(SimpleFormulaFactory.createAtom(GENE_INDEX, gene1Constant, indexConstant), true);
            Constant cw = database.getConstants().create("'" + word + "'", WORD);
            database.setValue(SimpleFormulaFactory.createAtom(GENE_WORD2, gene1Constant, cw), true);
            Constant canon = database.getConstants().create("'" + dict.get(word) + "'", WORD);
            database.setValue(SimpleFormulaFactory.createAtom(GENE_CANON2, gene1Constant, canon), true);
            //search for DR
            Constant c = null;
            if (hasDRS) {
              // Two-step lookup: "normalized_k" gives the DRS token index, and that index gives
              // the DR constant. A missing key yields null at either step, so c ends up null.
              Map<String, Integer> word2drsIndex = id2word2drsIndex.get(id);
              Map<Integer, Constant> drsIndex2constant = id2drsIndex2constant.get(id);
              c = drsIndex2constant.get(word2drsIndex.get(index2word.get(index)));
            } else
              c = new Constant("DR" + drNr++, DR);

            // If the token has no DR in the DRS, a fresh DR constant is created so that every gene
            // still has a DR constant and an index mapping, named apart from the DRS referents.
            if (c == null) {
              System.out.println("No match: " + word);
              c = new Constant("NoDR" + drNr++, DR);
            }

            // If two gene tokens map to the same DR constant, genes holds that constant twice and
            // constant2lllIndex keeps only the later token's index.
            lllIndex2constant.put(index, c);
            constant2lllIndex.put(c, index);
            database.setValue(SimpleFormulaFactory.createAtom(GENE1, c), true);
            database.setValue(SimpleFormulaFactory.createAtom(GENE_DR, gene1Constant, c), true);
            genes.add(c);
          }
        }
        //setting the context window of gene tokens
        for (Constant gene : genes) {
          // Neighbours come from the sentence file's indices, so a gene at index 5 takes its words
          // from indices 4 and 6.
          int index = constant2lllIndex.get(gene);
          String w = lllIndex2word.get(index);
          String wp1 = lllIndex2word.get(index + 1);
          String wm1 = lllIndex2word.get(index - 1);
          // These context words are unquoted normalized text, whereas the gene-word and gene-canon
          // constants are wrapped in single quotes.
          Constant cw = database.getConstants().create(w, WORD);
          database.setValue(SimpleFormulaFactory.createAtom(WORD_0, gene, cw), true);
          database.setValue(SimpleFormulaFactory.createAtom(WORD_0, gene, cw), true);
          // A gene at the first or last index has no neighbour on that side, and that atom is
          // simply not added.
          if (wp1 != null) {
            Constant cwp1 = database.getConstants().create(wp1, WORD);
            database.setValue(SimpleFormulaFactory.createAtom(WORD_P1, gene, cwp1), true);
          }
          if (wm1 != null) {
            Constant cwm1 = database.getConstants().create(wm1, WORD);
            database.setValue(SimpleFormulaFactory.createAtom(WORD_M1, gene, cwm1), true);
          }
        }

        //skip until genic interactions
        if (training) {
          while (!(line = lllReader.readLine()).startsWith("genic_interactions")) ;
          // This must run after the word loop, because it translates token indices through
          // lllIndex2constant. The loop above consumes every line up to the genic_interactions
          // line.
          readGenicInteractions(line, lllIndex2constant, database);
        }

        // Counts from P0 in the same nested order and skipping rule as createSemPaths. When no
        // constant repeats in genes, the pair (i, j) gets the same path name in both places, so
        // bigrams attach to the path that carries the path and forward atoms.
        int pathcount = 0;

        //create sem paths
        createSemPaths(genes, database);

        //now for some naive paths (substrings)
        FormulaBuilder builder = new FormulaBuilder();
        // Each ordered pair gets its own path constant, even though both orders of a pair produce
        // the same bigrams.
        for (Constant gene1 : genes) {
          for (Constant gene2 : genes) {
            if (!gene1.equals(gene2)) {
              int index1 = constant2lllIndex.get(gene1);
              int index2 = constant2lllIndex.get(gene2);
              Constant pathConstant = database.getConstants().create("P" + pathcount++, PATH);
              // Bigrams always run left to right between the two tokens. For genes at indices 2
              // and 5 the atoms are (w2,w3), (w3,w4) and (w4,w5), each word quoted.
              if (index1 < index2) {
                String previous = "'" + lllIndex2word.get(index1) + "'";
                for (int i = index1 + 1; i <= index2; ++i) {
                  String next = "'" + lllIndex2word.get(i) + "'";
                  builder.atomByText(WORD_BIGRAM, pathConstant.getName(), previous, next);
                  database.setValue((Atom) builder.popFormula(), true);
                  previous = next;
                }
              } else {
                String previous = "'" + lllIndex2word.get(index2) + "'";
                for (int i = index2 + 1; i <= index1; ++i) {
                  String next = "'" + lllIndex2word.get(i) + "'";
                  builder.atomByText(WORD_BIGRAM, pathConstant.getName(), previous, next);
                  database.setValue((Atom) builder.popFormula(), true);
                  previous = next;
                }
              }
            }
          }
        }

        // Only databases whose id had a DRS get here, so the result can hold fewer entries than
        // the file has ID lines.
        result.add(database);
      }
    }
  }

  /**
   * Adds genic_interaction_dr between the DR constants of the two token indices in each
   * genic_interaction(i,j) on the line.
   */
  private void readGenicInteractions(String line, HashMap<Integer, Constant> lllIndex2constant, Database database) {
    // The line prefix "genic_interactions(" does not match, because an 's' follows "interaction";
    // only the inner pairs do.
    Pattern gaPattern = Pattern.compile("genic_interaction\\((.*?),(.*?)\\)");
    Matcher matcher = gaPattern.matcher(line);
    Constant c1 = null, c2 = null;
    int drNr = 0;
    while (matcher.find()) {
      int index1 = Integer.parseInt(matcher.group(1));
      int index2 = Integer.parseInt(matcher.group(2));
      c1 = lllIndex2constant.get(index1);
      c2 = lllIndex2constant.get(index2);
      // An index with no gene DR gets a fresh constant; numbering restarts at NoGeneDR0 on each
      // call, apart from the DRS referents and the genes' fallback DRs.
      if (c1 == null) c1 = new Constant("NoGeneDR" + drNr++, DR);
      if (c2 == null) c2 = new Constant("NoGeneDR" + drNr++, DR);
      database.setValue(SimpleFormulaFactory.createAtom(GENIC_INTERACTION_DR, c1, c2), true);
    }
  }

  /**
   * For each ordered pair of gene positions, records the pair and its direction under a new path
   * constant. It then turns the shortest DR path between them that avoids interaction edges into
   * onpath features.
   */
  private void createSemPaths(LinkedList<Constant> genes, Database database) {
    int pathcount = 0;
    int gene1Index = 0;
    FormulaBuilder builder = new FormulaBuilder();
    // This is only a diagnostic print when the database has no name; processing carries on.
    if (database.getName() == null) {
      System.out.println("Problem: ");
      System.out.println(database.getDomain(GENIC_INTERACTION));
    }
    for (Constant gen1 : genes) {
      // Recreates the gene constant names from readLLL; position n in genes corresponds to Gn,
      // since both lists were built in the same order.
      Constant gene1Constant = database.getConstants().create("G" + (gene1Index++), GENE);
      int gene2Index = 0;
      for (Constant gen2 : genes) {
        Constant gene2Constant = database.getConstants().create("G" + (gene2Index++), GENE);
        // Both counters have already been incremented, so they are equal exactly when the two
        // loops are at the same position. Pairs of distinct positions that hold the same constant
        // are still processed.
        if (gene1Index == gene2Index) continue;
        Iterable<Path> paths = database.getPaths(gen1, gen2, DR);
        // Forward is true only when the training data holds an interaction from gen1 to gen2;
        // outside training it is false for every pair.
        boolean forward = database.getValue(SimpleFormulaFactory.createAtom(GENIC_INTERACTION_DR, gen1, gen2));
        int minLength = Integer.MAX_VALUE;
        Constant pathConstant = database.getConstants().create("P" + pathcount++, PATH);
        builder.atom(PATH3, pathConstant, gene1Constant, gene2Constant);
        database.setValue((Atom) builder.popFormula(), true);
        builder.atom(FORWARD1, pathConstant);
        // The forward atom is written with either value, so every path gets an explicit forward
        // fact.
        database.setValue((Atom) builder.popFormula(), forward);
        Path shortestPath = null;
        for (Path path : paths) {
          boolean containsGA = false;
          Iterator<EdgeType> it = path.getEdgeTypes().iterator();
          while (!containsGA && it.hasNext())
            containsGA = it.next().getPredicate().equals(GENIC_INTERACTION_DR);
          // Strict less-than keeps the first path found among paths of equal length.
          if (!containsGA && path.length() < minLength) {
            shortestPath = path;
            minLength = path.length();
          }
        }
        //use the shortest path that does not contain a genic interaction
        if (shortestPath == null) continue;
        // The features assume constants lists the nodes in path order with one more entry than
        // edges: constants[i] and constants[i+1] are the ends of edges[i].
        EdgeType[] edges = shortestPath.getEdgeTypes().toArray(new EdgeType[0]);
        Constant[] constants = shortestPath.getConstants().toArray(new Constant[0]);
        for (int i = 0; i < edges.length; ++i) {
          Predicate predicate = edges[i].getPredicate();
          // Edges of the gene-level interaction predicate are left out of every feature kind
          // below.
          if (!predicate.equals(GENIC_INTERACTION)) {
            Constant predConstant = new Constant(predicate.getName(), REL);
            builder.atom(ONPATH1_03,
                    pathConstant,
                    predConstant,
                    edges[i].isForward() ? FORWARD : BACKWARD);
            database.setValue((Atom) builder.popFormula(), true);
          }
        }
        // Pairs each edge with the one before it, so a path of 3 edges yields 2 onpath2-0 atoms.
        for (int i = 1; i < edges.length; ++i) {
          Predicate p2 = edges[i].getPredicate();
          Predicate p1 = edges[i - 1].getPredicate();
          if (!p1.equals(GENIC_INTERACTION) && !p2.equals(GENIC_INTERACTION)) {
            Constant predConstant1 = new Constant(p1.getName(), REL);
            Constant predConstant2 = new Constant(p2.getName(), REL);
            Constant dir1 = edges[i - 1].isForward() ? FORWARD : BACKWARD;
            Constant dir2 = edges[i].isForward() ? FORWARD : BACKWARD;
            builder.atom(ONPATH2_05,
                    pathConstant,
                    predConstant1,
                    dir1,
                    predConstant2,
                    dir2);
            database.setValue((Atom) builder.popFormula(), true);
          }
        }
        // Uses the unary atoms true on the node before edge i. A node with _protein1 true before a
        // forward _of2 edge gives onpath1-1l(P, _protein1, _of2, forward).
        for (int i = 0; i < edges.length; ++i) {
          Predicate p2 = edges[i].getPredicate();
          for (Atom trueAtom : database.getTrueNnaryAtoms(1, constants[i])) {
            if (!p2.equals(GENIC_INTERACTION)) {
              Constant predConstant2 = new Constant(p2.getName(), REL);
              Constant dir2 = edges[i].isForward() ? FORWARD : BACKWARD;
              Constant oneNary = new Constant(trueAtom.getPredicate().getName(), PRED);

              builder.atom(ONPATH1_1l4,
                      pathConstant,
                      oneNary,
                      predConstant2,
                      dir2);
              database.setValue((Atom) builder.popFormula(), true);
            }
          }
        }
        for (int i = 0; i < edges.length; ++i) {
          Predicate p2 = edges[i].getPredicate();
          // Same as above, but with the unary atoms of the node after edge i.
          for (Atom trueAtom : database.getTrueNnaryAtoms(1, constants[i + 1])) {
            if (!p2.equals(GENIC_INTERACTION)) {
              Constant predConstant2 = new Constant(p2.getName(), REL);
              Constant dir2 = edges[i].isForward() ? FORWARD : BACKWARD;
              Constant oneNary = new Constant(trueAtom.getPredicate().getName(), PRED);
              builder.atom(ONPATH1_1r4,
                      pathConstant,
                      predConstant2,
                      oneNary,
                      dir2);
              database.setValue((Atom) builder.popFormula(), true);
            }
          }
        }
        // The unary atoms come from the node shared by edges i-1 and i, placed between the two
        // edge names in the feature.
        for (int i = 1; i < edges.length; ++i) {
          Predicate p2 = edges[i].getPredicate();
          Predicate p1 = edges[i - 1].getPredicate();
          for (Atom trueAtom : database.getTrueNnaryAtoms(1, constants[i])) {
            if (!p1.equals(GENIC_INTERACTION) && !p2.equals(GENIC_INTERACTION)) {
              Constant predConstant1 = new Constant(p1.getName(), REL);
              Constant predConstant2 = new Constant(p2.getName(), REL);
              Constant dir1 = edges[i - 1].isForward() ? FORWARD : BACKWARD;
              Constant dir2 = edges[i].isForward() ? FORWARD : BACKWARD;
              Constant oneNary = new Constant(trueAtom.getPredicate().getName(), PRED);
              builder.atom(ONPATH2_15,
                      pathConstant,
                      predConstant1,
                      dir1,
                      oneNary,
                      predConstant2,
                      dir2);
              database.setValue((Atom) builder.popFormula(), true);
            }
          }
        }
      }
    }
  }

  /**
   * Comment lines start with %, and blank lines are skipped. For a line "A\tB\tC", the map gets
   * A→A, B→A and C→A. A later line can overwrite an earlier mapping for the same form.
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
      while (tokenizer.hasMoreTokens())
        result.put(tokenizer.nextToken(), canonical);
    }
    return result;
  }

  /**
   * Replaces each space with '~' so a multiword token becomes a single symbol in keys and constant
   * names.
   */
  private String normalize(String s) {
    return s.replace(' ', '~');
  }

  /**
   * A dom4j handler called for each xdrs element. It builds that element's database and registers
   * it, together with its two index maps, in the shared maps passed to the constructor.
   */
  private static class MyElementHandler implements ElementHandler {


    /**
     * These are reset in onEnd for every xdrs element; the process methods write into whichever
     * maps belong to the element currently being handled.
     */
    HashMap<String, Integer> word2index;
    HashMap<Integer, Constant> index2constant;
    FormulaBuilder builder = new FormulaBuilder();
    private final HashMap<String, Database> id2database;
    private final HashMap<String, HashMap<String, Integer>> id2word2index;
    private final HashMap<String, HashMap<Integer, Constant>> id2index2constant;
    private HashMap<Integer, String> index2word;

    /**
     * Per-element renaming of DRS referent names to DR0, DR1, … in first-seen order, so names
     * restart for each sentence.
     */
    private HashMap<String, String> drNameMapping;


    public MyElementHandler(HashMap<String, Database> id2database, HashMap<String, HashMap<String, Integer>> id2word2index, HashMap<String, HashMap<Integer, Constant>> id2index2constant) {
      this.id2database = id2database;
      this.id2word2index = id2word2index;
      this.id2index2constant = id2index2constant;
    }

    public void onStart(ElementPath elementPath) {
    }

    public void onEnd(ElementPath elementPath) {
      Element xdrs = elementPath.getCurrent();
      SimpleDatabase database = new SimpleDatabase();
      String id = xdrs.attributeValue("id");
      database.setName(id);
      id2database.put(id, database);
      // Fresh maps are registered under the id before filling, so readLLL sees exactly what this
      // element produces.
      word2index = new HashMap<String, Integer>();
      index2constant = new HashMap<Integer, Constant>();
      index2word = new HashMap<Integer, String>();
      drNameMapping = new HashMap<String, String>();
      id2word2index.put(id, word2index);
      id2index2constant.put(id, index2constant);
      Iterator words = xdrs.selectNodes("words/word").iterator();
      HashMap<String, Integer> seen = new HashMap<String, Integer>();
      while (words.hasNext()) {
        Element word = (Element) words.next();
        String text = word.getText();
        // The same 0-based occurrence counting as readLLL, giving keys like "the_0" and "the_1".
        if (seen.containsKey(text))
          seen.put(text, seen.get(text) + 1);
        else
          seen.put(text, 0);
        Constant c = new Constant(text, WORD);
        database.addConstant(c);
        int index = Integer.parseInt(word.attributeValue("index"));
        word2index.put(text + "_" + seen.get(text), index);
        index2word.put(index, text);
      }
      // Adds every POS tag text as a constant; this loop records no token index.
      Iterator pos = xdrs.selectNodes("postags/postag").iterator();
      while (pos.hasNext()) {
        Element element = (Element) pos.next();
        String text = element.getText();
        Constant c = new Constant(text, POS);
        database.addConstant(c);
        int index = Integer.parseInt(element.attributeValue("index"));
      }
      // The top-level DRS starts with no context, so its preds become unary facts.
      processDRS((Element) xdrs.selectSingleNode("drs"), database, null);
      // Detaching the finished element lets dom4j drop it from the tree, so memory use does not
      // grow with the number of sentences.
      xdrs.detach();
    }

    /**
     * Order matters here. DR constants are created first, so the getConstant lookups in preds,
     * rels and props find them. Preds are handled before props, so an _event1 fact exists before
     * processProp tests it. Nested DRSs under imp, not and or are flattened into the same database
     * with the same context.
     */
    void processDRS(Element drs, SimpleDatabase database, Constant context) {

      //first process all DRs
      Iterator dr = drs.selectNodes("dr").iterator();
      while (dr.hasNext()) {
        Element drElement = (Element) dr.next();
        // The same original name always maps to the same DR name within an element, so later arg
        // references resolve to this constant.
        String name = nameMapping(drElement.getTextTrim());
        Constant c = database.getConstants().create(name, DR);
        String indexList = drElement.attributeValue("index");
        // The index attribute is a bracketed list; its outer characters are removed before the
        // list is parsed.
        String noBrackets = indexList.substring(1, indexList.length() - 1);
        for (String index : Utilities.parseCommaSeparatedList(noBrackets)) {
          int intIndex = Integer.parseInt(index);
          index2constant.put(intIndex, c);
          // Links the referent to the word text at each of its token indices through a has_word2
          // fact.
          Constant wordConstant = database.getConstants().getConstant(index2word.get(intIndex));
          Atom atom = SimpleFormulaFactory.createAtom(HAS_WORD, c, wordConstant);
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
     * With no context, the pred becomes a unary _<text>1 fact on its argument and a pred1 fact.
     * Inside an event context, it becomes a binary _<text>2 fact from the event to the argument
     * and a rel1 fact.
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
        Atom atom = SimpleFormulaFactory.createAtom(predicate, constant);
        database.setValue(atom, true);

        Constant c = database.getConstants().create(name, PRED);
        Atom predAtom = SimpleFormulaFactory.createAtom(PRED1, c);
        database.setValue(predAtom, true);
      } else {
        String name = "_" + pred.getTextTrim() + "2";
        Predicate predicate = new Predicate(name, DR, DR);
        Constant constant1 = context;
        constant = database.getConstants().getConstant(drName);
        Atom atom = SimpleFormulaFactory.createAtom(predicate, constant1, constant);
        database.setValue(atom, true);

        Constant c = database.getConstants().create(name, REL);
        Atom relAtom = SimpleFormulaFactory.createAtom(REL1, c);
        database.setValue(relAtom, true);
      }

      if (!indices.equals("[]")) {
        for (String index : Utilities.parseCommaSeparatedList(indices)) {
          // These token indices now point at the pred's argument, overwriting any mapping made
          // from dr elements, which changes the DR that readLLL finds for those tokens.
          index2constant.put(Integer.parseInt(index), constant);
        }
      }

    }

    /**
     * Each rel element becomes a binary _<text>2 fact between its two mapped referents, plus a
     * rel1 fact on a REL constant of the same name.
     */
    void processRel(Element rel, SimpleDatabase database) {
      String name = "_" + rel.getTextTrim() + "2";
      Predicate predicate = new Predicate(name, DR, DR);
      String drName1 = nameMapping(rel.attributeValue("arg1"));
      String drName2 = nameMapping(rel.attributeValue("arg2"));
      Constant constant1 = database.getConstants().getConstant(drName1);
      Constant constant2 = database.getConstants().getConstant(drName2);
      Atom atom = SimpleFormulaFactory.createAtom(predicate, constant1, constant2);
      database.setValue(atom, true);

      Constant c = database.getConstants().create(name, REL);
      Atom relAtom = SimpleFormulaFactory.createAtom(REL1, c);
      database.setValue(relAtom, true);
    }

    /**
     * If the prop's argument already has _event1 true, the inner DRS is processed with that
     * argument as context, so its preds become binary relations from the event. Otherwise they
     * stay unary.
     */
    void processProp(Element prop, SimpleDatabase database) {
      Predicate event = new Predicate("_event1", DR);
      Constant argument = database.getConstants().getConstant(nameMapping(prop.attributeValue("argument")));
      Atom atom = SimpleFormulaFactory.createAtom(event, argument);
      boolean isEvent = database.getValue(atom);
      processDRS((Element) prop.selectSingleNode("drs"), database, isEvent ? argument : null);
    }

    /**
     * Mappings are numbered by map size. For example, the first new name becomes DR0 and the
     * second becomes DR1, while repeated names return their earlier mapping.
     */
    String nameMapping(String original) {
      if (drNameMapping.containsKey(original)) return drNameMapping.get(original);
      String name = "DR" + drNameMapping.size();
      drNameMapping.put(original, name);
      return name;
    }

  }
}
