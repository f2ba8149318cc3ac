/*
 * Builds one first-order database per sentence by joining a parsed DRS XML file with an LLL file,
 * using a gene dictionary. read first streams the DRS file through MyElementHandler, which fills
 * three maps keyed by sentence id: a database of referent facts, word occurrence keys to word
 * indices, and word indices to referent constants. It then loads the dictionary and walks the LLL
 * file, reusing each sentence's DRS database or creating an empty one. In each database it marks
 * dictionary words as gene referents and adds their neighbouring words, plus interaction facts in
 * training mode. readLLL looks up all three maps and the dictionary, so the DRS file and
 * dictionary must be read before it.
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
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.SimpleDatabase;
import thebeast.firstorderlogic.Type;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.simple.SimpleFormulaFactory;
import thebeast.firstorderlogic.term.Constant;

import static thebeast.firstorderlogic.simple.SimpleFormulaFactory.createAtom;
import static thebeast.util.Utilities.parseCommaSeparatedList;

public class LLLDRSJoiner {

  /**
   * Constant types used by every atom built here; DR constants come from dr elements and from
   * genes, WORD constants from tokens and whole sentences, PRED and REL constants from predicate
   * names.
   */
  public static final Type DR = new Type("dr");
  public static final Type WORD = new Type("word");
  public static final Type ROLE = new Type("role");
  public static final Type REL = new Type("rel");
  public static final Type PRED = new Type("pred");
  public static final Predicate REL1 = new Predicate("rel1", REL);
  public static final Predicate PRED1 = new Predicate("pred1", PRED);
  /**
   * Links a referent to the word constant at each index listed on its dr element; the predicate's
   * name differs from the field's.
   */
  public static final Predicate HAS_WORD = new Predicate("has_word2", DR, WORD);
  public static final Predicate WORD_0 = new Predicate("word_0", DR, WORD);
  public static final Predicate WORD_P1 = new Predicate("word_p1", DR, WORD);
  public static final Predicate WORD_M1 = new Predicate("word_m1", DR, WORD);
  public static final Predicate GENIC_INTERACTION = new Predicate("genic_interaction", false, DR, DR);
  public static final Predicate GENE = new Predicate("gene", DR);
  public static final Predicate SENTENCE = new Predicate("sentence", WORD);
  /**
   * Keyed by the xdrs id attribute, which readLLL matches against the id after the tab on each LLL
   * "ID" line.
   */
  private HashMap<String, Database> id2database;
  /**
   * Per sentence, maps an occurrence key such as "the_1" (second "the") to the word's DRS index.
   */
  private HashMap<String, HashMap<String, Integer>> id2word2drsIndex;
  /**
   * Per sentence, maps a DRS word index to the referent constant last assigned to it.
   */
  private HashMap<String, HashMap<Integer, Constant>> id2drsIndex2constant;
  private LinkedList<Database> result;
  private Map<String,String> dict;


  /**
   * All working state lives in fields that each call replaces, so the method is synchronized to
   * keep concurrent calls from mixing sentences. The result lists databases in LLL record order,
   * one per "ID" line.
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
    // external entities are not resolved
    try {
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (SAXException e) {
      throw new DocumentException(e);
    }
    // The handler fires once per xdrs child of the root and detaches it after processing, so
    // finished sentences do not stay in the document tree.
    reader.addHandler("/xdrs-output/xdrs", new MyElementHandler(id2database, id2word2drsIndex, id2drsIndex2constant));
    reader.read(drsFile);
  }

  private void readLLL(File lllFile, boolean training) throws IOException {
    BufferedReader lllReader = new BufferedReader(new FileReader(lllFile));
    String line;

    // A record is an "ID<TAB>id" line, then a line with the sentence after a tab, then one line of
    // word facts; other lines outside a record are skipped.
    while ((line = lllReader.readLine()) != null) {
      if (line.startsWith("ID")) {
        HashMap<Integer,String> index2word = new HashMap<Integer, String>();
        String id = line.split("\t")[1];
        Database database = id2database.get(id);
        // Sentences missing from the DRS file still get a database, and hasDRS selects how gene
        // constants are named below.
        boolean hasDRS = database != null;
        if (!hasDRS) {
          database = new SimpleDatabase();
          id2database.put(id, database);
        }
        database.setClosedWorld(true);
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        String sentence = lllReader.readLine().split("\t")[1];
        Constant sentenceConstant = database.getConstants().create("'" + sentence + "'", WORD);
        database.setValue(createAtom(SENTENCE, sentenceConstant), true);

        HashMap<Integer, Constant> lllIndex2constant = new HashMap<Integer, Constant>();
        HashMap<Constant, Integer> constant2lllIndex = new HashMap<Constant, Integer>();
        HashMap<Integer, String> lllIndex2word = new HashMap<Integer, String>();

        LinkedList<Constant> genes = new LinkedList<Constant>();

        // Captures the index and the quoted word of each word fact; the substring strips the first
        // and last character of the word. For example, word(3,'sigma K',2,9) gives index 3, word
        // "sigma K" and normalized form "sigma~K".
        Pattern wordPattern = Pattern.compile("word\\((.*?),(.*?),.*?,.*?\\)");
        Matcher matcher = wordPattern.matcher(lllReader.readLine());
        int drNr = 0;
        while (matcher.find()) {
          int index = Integer.parseInt(matcher.group(1));
          String word = matcher.group(2).substring(1, matcher.group(2).length() - 1);
          String normalized = normalize(word);
          // Numbers repeated words from 0, exactly as onEnd numbers DRS words, so the occurrence
          // key matches the key stored in id2word2drsIndex.
          if (counts.containsKey(normalized)) {
            counts.put(normalized,counts.get(normalized) + 1);
          } else {
            counts.put(normalized, 0);
          }
          index2word.put(index,  normalized + "_" + counts.get(normalized));
          lllIndex2word.put(index, normalized);
          // The dictionary is matched against the raw word, before spaces are replaced.
          if (dict.containsKey(word)) {
            Constant c = null;
            if (hasDRS){
              Map<String, Integer> word2drsIndex = id2word2drsIndex.get(id);
              Map<Integer, Constant> drsIndex2constant = id2drsIndex2constant.get(id);
              // Resolves the LLL token to the DRS referent through its occurrence key and then its
              // DRS word index. This yields null when either step has no entry; such a gene gets a
              // fresh constant named apart from the DRS referents.
              c = drsIndex2constant.get(word2drsIndex.get(index2word.get(index)));
            } else {
              // Without a DRS, genes are numbered DR0, DR1 and so on; drNr is shared with the NoDR
              // names, so no two fresh constants in a record share a number.
              c = new Constant("DR" + drNr++, DR);
            }
            if (c == null) c = new Constant("NoDR" + drNr++, DR);
            // Both directions are kept so the context loop below can find each gene's token index.
            lllIndex2constant.put(index,c);
            constant2lllIndex.put(c,index);
            database.setValue(createAtom(GENE, c), true);
            genes.add(c);
          }
        }

        // For each gene, word_0 holds its own normalized word, word_p1 the word at the next index
        // and word_m1 the word at the previous index. At the sentence edges a neighbour is missing
        // and that atom is left out.
        for (Constant gene : genes) {
          int index = constant2lllIndex.get(gene);
          String w = lllIndex2word.get(index);
          String wp1 = lllIndex2word.get(index+1);
          String wm1 = lllIndex2word.get(index-1);
          Constant cw = database.getConstants().create(w, WORD);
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

        if (training) {
          while (!(line = lllReader.readLine()).startsWith("genic_interactions")) ;
          Pattern gaPattern = Pattern.compile("genic_interaction\\((.*?),(.*?)\\)");
          matcher = gaPattern.matcher(line);

          Constant c1 = null;
          Constant c2 = null;
          // Interaction arguments with no gene constant get fresh DR constants, numbered on from
          // the record's fallback genes and apart from the DRS referents.
          while (matcher.find()) {
            int index1 = Integer.parseInt(matcher.group(1));
            int index2 = Integer.parseInt(matcher.group(2));
            c1 = lllIndex2constant.get(index1);
            c2 = lllIndex2constant.get(index2);
            // Fresh constants created here get no gene atom and no word context atoms.
            if (c1 == null) {
              c1 = new Constant("NoDR" + drNr++, DR);
            }
            if (c2 == null) {
              c2 = new Constant("NoDR" + drNr++, DR);
            }
            // Each pair is asserted under both the local interaction predicate and
            // RuleExtractor.INTERACTION with the same argument order.
            database.setValue(createAtom(GENIC_INTERACTION, c1, c2), true);
            database.setValue(createAtom(RuleExtractor.INTERACTION, c1, c2), true);

          }
        }
        result.add(database);
      }
    }
  }

  /**
   * Lines starting with "%" and blank lines are skipped. Each other line holds tab-separated
   * names: the first is canonical and maps to itself, and each later name maps to it. A name
   * repeated on a later line takes that line's canonical form.
   */
  private Map<String,String> loadDict(File dictFile) throws IOException {
    BufferedReader dictReader = new BufferedReader(new FileReader(dictFile));
    String line;
    HashMap<String, String> result = new HashMap<String, String>();
    while ((line = dictReader.readLine()) != null) {
      if (!line.startsWith("%") && !line.equals("")) {
        StringTokenizer tokenizer = new StringTokenizer(line, "\t");
        String canonical = tokenizer.nextToken();
        result.put(canonical, canonical);
        while (tokenizer.hasMoreTokens()) {
          result.put(tokenizer.nextToken(), canonical);
        }
      }
    }
    return result;
  }

  /**
   * Spaces in multiword tokens become tildes, so a token yields a single constant name and
   * occurrence key.
   */
  private String normalize(String s) {
    return s.replace(' ', '~');
  }

  /**
   * Handles one xdrs element at a time. The per-sentence fields are replaced at the start of each
   * onEnd and then read by processDRS and its helpers, so those helpers only make sense inside an
   * onEnd call.
   */
  private static class MyElementHandler implements ElementHandler {
    HashMap<String, Integer> word2index;
    HashMap<Integer, Constant> index2constant;
    FormulaBuilder builder = new FormulaBuilder();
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

    public void onEnd(ElementPath elementPath) {
      Element xdrs = elementPath.getCurrent();
      SimpleDatabase database = new SimpleDatabase();
      String id = xdrs.attributeValue("id");
      database.setName(id);
      id2database.put(id, database);
      // The fresh maps are registered in the shared maps before they are filled, so filling them
      // fills the entries readLLL looks up later.
      word2index = new HashMap<String, Integer>();
      index2constant = new HashMap<Integer, Constant>();
      index2word = new HashMap<Integer, String>();
      drNameMapping = new HashMap<String, String>();
      id2word2index.put(id, word2index);
      id2index2constant.put(id, index2constant);
      // Each word becomes a WORD constant named by its text, and its index is stored under the
      // occurrence key and in index2word for HAS_WORD atoms.
      Iterator words = xdrs.selectNodes("words/word").iterator();
      HashMap<String,Integer> seen = new HashMap<String, Integer>();
      while (words.hasNext()) {
        Element word = (Element) words.next();
        String text = word.getText();
        if (seen.containsKey(text)) seen.put(text, seen.get(text) + 1);
        else seen.put(text,0);
        Constant c = new Constant(text, WORD);
        database.addConstant(c);
        int index = Integer.parseInt(word.attributeValue("index"));
        word2index.put(text + "_" + seen.get(text), index);
        index2word.put(index, text);
      }

      // The top-level DRS gets no context, so its preds become unary facts.
      processDRS((Element) xdrs.selectSingleNode("drs"), database, null);
      xdrs.detach();
    }

    /**
     * Walks one DRS box. Referents are registered first, so preds, rels and props can find their
     * constants by mapped name. Nested boxes under imp, not and or are then processed recursively
     * with the same context. A dr index attribute such as "[2,3]" loses its brackets and maps each
     * listed index to the referent.
     */
    void processDRS(Element drs, SimpleDatabase database, Constant context) {
      Iterator dr = drs.selectNodes("dr").iterator();
      while (dr.hasNext()) {
        Element drElement = (Element) dr.next();
        String name = nameMapping(drElement.getTextTrim());
        Constant c = database.getConstants().create(name, DR);
        String indexList = drElement.attributeValue("index");
        String noBrackets = indexList.substring(1, indexList.length() - 1);
        for (String index : parseCommaSeparatedList(noBrackets)) {
          int intIndex = Integer.parseInt(index);
          index2constant.put(intIndex, c);
          // Looks up the word constant that onEnd created for this index.
          Constant wordConstant = database.getConstants().getConstant(index2word.get(intIndex));
          Atom atom = SimpleFormulaFactory.createAtom(HAS_WORD, c, wordConstant);
          database.setValue(atom, true);
        }
      }
      Iterator preds = drs.selectNodes("pred").iterator();
      while (preds.hasNext()) {
        Element predElement = (Element) preds.next();
        // Preds run after the referents, so their indices overwrite the index-to-referent entries
        // set from dr elements.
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
     * Without context, a pred "gene" on argument x1 becomes the unary atom _gene1(DRn), and the
     * constant "_gene1" is marked with pred1. With a context referent, it becomes the binary atom
     * _gene2(context, DRn), and "_gene2" is marked with rel1.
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
        Atom a = SimpleFormulaFactory.createAtom(PRED1, c);
        database.setValue(a, true);
      } else {
        String name = "_" + pred.getTextTrim() + "2";
        Predicate predicate = new Predicate(name, DR, DR);
        Constant constant1 = context;
        constant = database.getConstants().getConstant(drName);
        Atom atom = SimpleFormulaFactory.createAtom(predicate, constant1, constant);
        database.setValue(atom, true);
        Constant c = database.getConstants().create(name, REL);
        Atom a = SimpleFormulaFactory.createAtom(REL1, c);
        database.setValue(a, true);
      }
      if (!indices.equals("[]"))
        for (String index : parseCommaSeparatedList(indices)) {
          // Maps each of the pred's word indices to its argument referent, so an LLL gene token at
          // that index resolves to this referent.
          index2constant.put(Integer.parseInt(index), constant);
        }
    }

    /**
     * Builds the binary atom "_name2"(arg1, arg2) from the mapped argument names and records the
     * name as a REL constant, the same naming the binary pred case uses.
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
      Atom a = SimpleFormulaFactory.createAtom(REL1, c);
      database.setValue(a, true);
    }

    /**
     * The "_event1" predicate is only ever created unary here, matching the name processPred gives
     * a top-level pred "event".
     */
    void processProp(Element prop, SimpleDatabase database) {
      Predicate event = new Predicate("_event1", DR);
      Constant argument = database.getConstants().getConstant(nameMapping(prop.attributeValue("argument")));
      Atom atom = SimpleFormulaFactory.createAtom(event, argument);
      // The nested DRS gets the argument as context only when the "_event1" atom already holds for
      // it. Its preds then become binary relations on that argument.
      boolean isEvent = database.getValue(atom);
      processDRS((Element) prop.selectSingleNode("drs"), database, isEvent ? argument : null);
    }

    /**
     * Renames referents within one sentence to DR0, DR1 and so on, in order of first appearance;
     * for example x3 then x1 become DR0 and DR1, and a later x3 again gives DR0. The map is reset
     * for each sentence, so numbering restarts at DR0 each time.
     */
    String nameMapping(String original) {
      if (drNameMapping.containsKey(original)) return drNameMapping.get(original);
      String name = "DR" + drNameMapping.size();
      drNameMapping.put(original, name);
      return name;
    }
  }

}
