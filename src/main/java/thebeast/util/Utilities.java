package thebeast.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Utilities {

  /**
   * Splits on commas and trims each piece; empty pieces are dropped, so "a," gives [a].
   */
  public static List<String> parseCommaSeparatedList(String text) {
    // The separator is a regular expression; a comma matches itself. text must not be null.
    return split(text, ",");
  }

  /**
   * Splits on commas and on whitespace.
   */
  public static List<String> parseCommaSeparatedListNOWS(String text) {
    // "a, b c" gives [a, b, c]; runs of separators give empty pieces, which are dropped.
    return split(text, "[,\\s]");
  }

  private static List<String> split(String text, String separator) {
    List<String> result = new ArrayList<String>();
    for (String piece : text.split(separator))
      if (piece.trim().length() > 0) result.add(piece.trim());
    return result;
  }

  /**
   * Joins the strings with the separator between them: ["1-0","2-1"] and "_" give "1-0_2-1".
   */
  public static String separatedList(Collection<String> strings, String separator) {
    return String.join(separator, strings);
  }

}
