package i2.util.options;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Command line parser: options are written -name=value or -flag, every other argument is data.
 * The options are declared on getSet(); check() then parses the arguments.
 */
public class Options {
	public enum Separator {
		/**
		 * Any non-null separator means the value follows the first '='.
		 */
		EQUALS
	}

	public enum Multiplicity {
		ONCE, ZERO_OR_ONE, ZERO_OR_MORE
	}

	public static class OptionData {
		private Separator separator;
		private Multiplicity multiplicity;
		private List<String> values = new ArrayList<String>();

		private OptionData(Separator separator, Multiplicity multiplicity) {
			this.separator = separator;
			this.multiplicity = multiplicity;
		}

		/**
		 * The value of the i-th occurrence of the option.
		 */
		public String getResultValue(int i) {
			// i counts from 0; i past the number of occurrences throws.
			return values.get(i);
		}
	}

	public static class OptionSet {
		private HashMap<String, OptionData> options = new HashMap<String, OptionData>();
		private List<String> data = new ArrayList<String>();

		public void addOption(String name, Separator separator, Multiplicity multiplicity) {
			// Declaring a name again replaces the earlier declaration and its values.
			options.put(name, new OptionData(separator, multiplicity));
		}

		public void addOption(String name, Multiplicity multiplicity) {
			options.put(name, new OptionData(null, multiplicity));
		}

		public boolean isSet(String name) {
			OptionData option = options.get(name);
			return option != null && option.values.size() > 0;
		}

		public OptionData getOption(String name) {
			return options.get(name);
		}

		public List<String> getData() {
			return data;
		}
	}

	private String[] args;
	private int dataCount;
	private OptionSet set = new OptionSet();

	public Options(String[] args, int dataCount) {
		this.args = args;
		this.dataCount = dataCount;
	}

	public OptionSet getSet() {
		return set;
	}

	/**
	 * Parses the arguments; false on an unknown option, a value given to a flag or missing for an
	 * option, a broken multiplicity, or a data count other than the one given to the constructor.
	 */
	public boolean check() {
		// Values are only ever appended, so a second check counts every occurrence twice and then
		// fails any ONCE option.
		for (String arg : args) {
			if (!arg.startsWith("-")) {
				set.data.add(arg);
				continue;
			}
			int equals = arg.indexOf('=');
			// The first '=' splits, so "-a=b=c" gives option a the value "b=c".
			String name = equals == -1 ? arg.substring(1) : arg.substring(1, equals);
			OptionData option = set.options.get(name);
			// A flag, declared without a separator, must not carry '=', and a valued option must;
			// either mismatch fails the whole check.
			if (option == null || (option.separator == null) != (equals == -1))
				return false;
			// A flag records "" so that isSet sees it; each occurrence adds one value.
			option.values.add(equals == -1 ? "" : arg.substring(equals + 1));
		}
		// ZERO_OR_MORE allows any count, so it is not checked.
		for (OptionData option : set.options.values()) {
			int count = option.values.size();
			if (option.multiplicity == Multiplicity.ONCE && count != 1
					|| option.multiplicity == Multiplicity.ZERO_OR_ONE && count > 1)
				return false;
		}
		// Too many or too few data arguments fail the check, even when all options are fine.
		return set.data.size() == dataCount;
	}
}
