/*
 * Prints the databases as XML text built by hand: each database element carries an optional name
 * and its closed-world flag, each stored predicate a tuples element with comma-joined type names,
 * and each atom from getDomain a tuple with its comma-joined terms and yes or no.
 */
package thebeast.firstorderlogic;

import java.io.PrintStream;
import java.util.List;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.term.Term;

/**
 * Writes databases in the form DatabaseXMLReader.readDatabases reads: every stored atom, true or
 * false, under its predicate and argument types.
 */
public class DatabaseXMLWriter {

  public void write(List<Database> databases, PrintStream out) {
    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    out.println("<databases>");
    for (Database database : databases) {
      out.print("  <database");
      // A null name leaves the attribute out.
      if (database.getName() != null) out.print(" name=\"" + escape(database.getName()) + "\"");
      out.println(" closedworld=\"" + database.isClosedWorld() + "\">");
      for (Predicate predicate : database.getPredicates()) {
        StringBuilder types = new StringBuilder();
        for (Type type : predicate.getTypes())
          types.append(types.length() == 0 ? "" : ",").append(type.getName());
        out.println("    <tuples predicate=\"" + escape(predicate.getName()) + "\" types=\""
                + escape(types.toString()) + "\">");
        for (Atom atom : database.getDomain(predicate)) {
          StringBuilder terms = new StringBuilder();
          for (Term term : atom.getTerms())
            terms.append(terms.length() == 0 ? "" : ",").append(term);
          out.println("      <tuple terms=\"" + escape(terms.toString()) + "\" true=\""
                  + (database.getValue(atom) ? "yes" : "no") + "\"/>");
        }
        out.println("    </tuples>");
      }
      out.println("  </database>");
    }
    out.println("</databases>");
    // Flushed but not closed; the stream stays the caller's.
    out.flush();
  }

  private static String escape(String text) {
    // The ampersand is replaced first, so the ampersands added by later replacements stay as they
    // are: "<" becomes "&lt;", not "&amp;lt;".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

}
