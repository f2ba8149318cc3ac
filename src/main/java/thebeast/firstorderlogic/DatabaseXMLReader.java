/*
 * Streams database XML through dom4j's SAXReader with path handlers, handling each element as it
 * closes and detaching it so the document is not kept whole in memory. read fills one supplied
 * database from /database/tuples/tuple elements, while readDatabases makes a SimpleDatabase for
 * each /databases/database element. In both, a tuples element defines the current predicate, typed
 * through a per-call map so equal type names share one Type object. Each tuple inside it becomes
 * an atom set to true or false.
 */
package thebeast.firstorderlogic;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import thebeast.firstorderlogic.simple.SimpleAtom;
import thebeast.firstorderlogic.simple.SimpleFormulaFactory;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.TermBuilder;
import thebeast.util.Utilities;

public class DatabaseXMLReader {

  public void read(final Database database, File file) {
    SAXReader reader = new SAXReader();
    //do not resolve external entities
    try {
      // These features stop external entities and external DTDs from being fetched; if the parser
      // rejects one, the stack trace is printed and reading goes on without it.
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (SAXException e) {
      e.printStackTrace();
    }
    final HashMap<String, Type> types = new HashMap<String, Type>();
    ElementHandler handler = new ElementHandler() {

      // Set at each tuples start and read at its tuple ends, so every tuple must sit inside a
      // tuples element.
      private Predicate predicate;
      private TermBuilder termBuilder = new TermBuilder();

      public void onStart(ElementPath elementPath) {
        Element element = elementPath.getCurrent();
        if (element.getName().equals("tuples")) {
          List<String> typeStrings = Utilities.parseCommaSeparatedList(element.attributeValue("types"));
          // Only the exact value yes makes closed true; an absent attribute or any other value
          // gives false.
          boolean closed = "yes".equals(element.attributeValue("closed"));
          List<Type> termTypes = new LinkedList<Type>();
          for (String typeString : typeStrings) {
            Type type = types.get(typeString);
            if (type == null) {
              type = new Type(typeString);
              types.put(typeString, type);
            }
            termTypes.add(type);
          }
          predicate = new Predicate(element.attributeValue("predicate"), termTypes, closed);
        }
      }

      public void onEnd(ElementPath elementPath) {
        Element element = elementPath.getCurrent();
        if (element.getName().equals("tuple")) {
          List<String> termStrings = Utilities.parseCommaSeparatedList(element.attributeValue("terms"));
          Iterator<Type> i = predicate.getTypes().iterator();
          for (String termString : termStrings) {
            // Each term is paired with the next declared type, so a tuple with more terms than
            // types throws NoSuchElementException; popTerms below collects the constants pushed
            // here.
            termBuilder.constant(new Constant(termString, i.next()));
          }
          SimpleAtom atom = SimpleFormulaFactory.createAtom(predicate, termBuilder.popTerms());
          // The true attribute is required, since a missing one throws NullPointerException here;
          // any value other than yes stores false.
          boolean truth = element.attributeValue("true").equals("yes");
          database.setValue(atom, truth);

        }
        // Detaching each handled element, whether tuples or tuple, drops it from the tree dom4j
        // builds.
        element.detach();
      }
    };
    reader.addHandler("/database/tuples", handler);
    reader.addHandler("/database/tuples/tuple", handler);
    try {
      reader.read(file);
    } catch (DocumentException e) {
      throw new RuntimeException(e);
    }
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public Database readDatabase(File file) {
    SimpleDatabase database = new SimpleDatabase();
    read(database, file);
    return database;
  }


  public List<Database> readDatabases(File file) {
    SAXReader reader = new SAXReader();
    //do not resolve external entities
    try {
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (SAXException e) {
      e.printStackTrace();
    }
    final HashMap<String, Type> types = new HashMap<String, Type>();
    final LinkedList<Database> result = new LinkedList<Database>();
    ElementHandler handler = new ElementHandler() {

      private SimpleDatabase database;
      private Predicate predicate;
      private TermBuilder termBuilder = new TermBuilder();

      public void onStart(ElementPath elementPath) {
        Element element = elementPath.getCurrent();
        if (element.getName().equals("database")) {
          String closedWorld = element.attributeValue("closedworld");
          // An absent closedworld attribute counts as false; only the exact value true makes the
          // database closed-world.
          database = new SimpleDatabase(closedWorld == null ? false : closedWorld.equals("true"));
          String name = element.attributeValue("name");
          database.setName(name);
        } else if (element.getName().equals("tuples")) {
          List<String> typeStrings = Utilities.parseCommaSeparatedList(element.attributeValue("types"));
          List<Type> termTypes = new LinkedList<Type>();
          for (String typeString : typeStrings) {
            Type type = types.get(typeString);
            if (type == null) {
              type = new Type(typeString);
              types.put(typeString, type);
            }
            termTypes.add(type);
          }
          // Unlike read, no closed flag is passed here.
          predicate = new Predicate(element.attributeValue("predicate"), termTypes);
        }
      }

      public void onEnd(ElementPath elementPath) {
        Element element = elementPath.getCurrent();
        if (element.getName().equals("database")) {
          // The database is added only at its end tag, after all of its tuples have been applied.
          result.add(database);
        } else if (element.getName().equals("tuple")) {
          String termsString = element.attributeValue("terms");
          // Splits on single quotes so quoted terms may contain commas. For terms 'a,b', the only
          // token is a,b, which neither starts nor ends with a comma nor equals the whole string,
          // so it is added back as 'a,b' rather than split. Unquoted x,y forms one token equal to
          // the whole string and is split on commas.
          StringTokenizer tokenizer = new StringTokenizer(termsString, "'", false);
          List<String> termStrings = new LinkedList<String>();
          while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            if (token.startsWith(",") || token.endsWith(",") || token.equals(termsString))
              termStrings.addAll(Utilities.parseCommaSeparatedList(token));
            else
              termStrings.add("'" + token + "'");
          }
          Iterator<Type> i = predicate.getTypes().iterator();
          for (String termString : termStrings) {
            // Prints diagnostics only when terms outnumber types, right before i.next() throws
            // NoSuchElementException.
            if (!i.hasNext()) {
              System.out.println(predicate);
              System.out.println(predicate.getTypes());
              System.out.println(termStrings);
            }
            termBuilder.constant(new Constant(termString, i.next()));
          }
          SimpleAtom atom = SimpleFormulaFactory.createAtom(predicate, termBuilder.popTerms());
          boolean truth = element.attributeValue("true").equals("yes");
          database.setValue(atom, truth);

        }
        element.detach();
      }
    };
    // One handler serves all three paths; at the start of a tuple and at the end of a tuples
    // element it does nothing but the detach.
    reader.addHandler("/databases/database", handler);
    reader.addHandler("/databases/database/tuples", handler);
    reader.addHandler("/databases/database/tuples/tuple", handler);
    try {
      reader.read(file);
    } catch (DocumentException e) {
      throw new RuntimeException(e);
    }
    return result;
  }

}
