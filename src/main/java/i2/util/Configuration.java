/*
 * Holds string settings in a tree: each node maps plain names to values and to child nodes, and a
 * dotted name such as a.b.c is resolved one segment at a time through the children. Values are
 * loaded from Properties and saved back with the dotted names flattened. Configurable objects can
 * be created by class name and given their own subtree. Numbered keys 1, 2, 3 under one node form
 * ordered lists of strings, child nodes or instances.
 */
package i2.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class Configuration {
	private HashMap<String, String> values = new HashMap<String, String>();
	private HashMap<String, Configuration> children = new HashMap<String, Configuration>();

	/**
	 * Reads the class name stored under name, creates the class through its public no-argument
	 * constructor and hands it the child node of the same name. For example, model=x.Model with
	 * model.rate=0.1 gives an x.Model whose configuration holds rate. A missing name yields
	 * defaultInstance. So does any reflection failure other than ClassNotFoundException, after its
	 * stack trace is printed.
	 */
	public Configurable getInstance(String name, Configurable defaultInstance)
			throws ClassNotFoundException {
		try {
			String className = get(name);
			if (className == null)
				return defaultInstance;
			Configurable configurable = (Configurable) Class.forName(className)
					.getConstructor().newInstance();
			configurable.setConfiguration(node(name));
			return configurable;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return defaultInstance;
	}

	/**
	 * Stores the class name as a value and the object's configuration as the child node under the
	 * same name: the pair that getInstance reads back.
	 */
	public void setInstance(String name, Configurable configurable) {
		set(name, configurable.getClass().getName());
		setNode(name, configurable.getConfiguration());
	}

	/**
	 * Pairs the numbered string values 1, 2, and so on with the numbered child nodes. Both lists
	 * stop at the first number that has neither a value nor a child, so they have the same length
	 * and index i of one matches index i of the other. Any failure, including a missing class, is
	 * rethrown as RuntimeException.
	 */
	public List<? extends Configurable> getInstances() {
		try {
			Vector<Configurable> result = new Vector<Configurable>();
			Vector<String> classNames = getStringValueList();
			Vector<Configuration> configurations = getConfigurationList();
			for (int i = 0; i < classNames.size(); i++) {
				Configurable configurable = (Configurable) Class.forName(classNames.get(i)).getConstructor().newInstance();
				configurable.setConfiguration(configurations.get(i));
				result.add(configurable);
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("Problem when instantiating dynamic classes", e);
		}
	}

	/**
	 * Writes class names and configurations under 1 to n in list order, matching what getInstances
	 * reads.
	 */
	public void setInstances(List<? extends Configurable> instances) {
		int i = 1;
		Vector<String> classNames = new Vector<String>(instances.size());
		Vector<Configuration> configurations = new Vector<Configuration>(instances.size());
		for (Configurable instance : instances) {
			classNames.add(instance.getClass().getName());
			configurations.add(instance.getConfiguration());
		}
		setStringValueList(classNames);
		setConfigurationList(configurations);
	}

	public Configuration() {
	}

	public void setNode(String name, Configuration configuration) {
		children.put(name, configuration);
	}

	public Configuration(String filename) throws IOException {
		loadFromProperties(filename);
	}

	public String getString(String name) {
		return get(name);
	}

	public String getString(String name, String defaultValue) {
		String result = get(name);
		return result == null ? defaultValue : result;
	}

	/**
	 * The default is used only when the name is absent; a stored value that is not a decimal int
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public int getInt(String name, int defaultValue) {
		String result = get(name);
		return result == null ? defaultValue : Integer.parseInt(result);
	}

	/**
	 * Joins with a comma and a space, so a, b is stored as the one string "a, b"; set then trims
	 * the whole string.
	 */
	public void setCommaSeparatedList(String name, Collection<String> values) {
		StringBuilder list = new StringBuilder();
		int index = 0;
		for (String value : values) {
			if (index > 0)
				list.append(", ");
			list.append(value);
			index++;
		}
		set(name, list.toString());
	}

	/**
	 * Splits on every comma and trims each part, so "a, b ,c" gives [a, b, c]. An empty stored
	 * value gives one empty string, and an absent name gives an empty list.
	 */
	public List<String> getCommaSeparatedList(String name) {
		String list = get(name);
		if (list == null)
			return new Vector<String>();
		String[] split = list.split("[,]");
		Vector<String> result = new Vector<String>(split.length);
		for (String value : split) {
			result.add(value.trim());
		}
		return result;
	}

	/**
	 * Resolves a dotted name by its first segment: get("a.b.c") asks node("a") for "b.c", and so
	 * on down. node returns a new empty Configuration for a missing child, so a missing path ends
	 * in null rather than an exception.
	 */
	protected String get(String name) {
		int indexOfFirstPoint = name.indexOf('.');
		return indexOfFirstPoint == -1 ? values.get(name) : node(
				name.substring(0, indexOfFirstPoint)).get(name
				.substring(indexOfFirstPoint + 1));
	}

	public void setConfigurationList(Vector<Configuration> configurations) {
		for (int i = 0; i < configurations.size(); i++)
			setNode(Integer.toString(i + 1), configurations.get(i));
	}

	public void setStringValueList(Vector<String> values) {
		for (int i = 0; i < values.size(); i++)
			setString(Integer.toString(i + 1), values.get(i));
	}

	/**
	 * Collects children 1, 2, and so on until a number has neither a value nor a child; a number
	 * with only a value contributes an empty Configuration.
	 */
	public Vector<Configuration> getConfigurationList() {
		Vector<Configuration> result = new Vector<Configuration>();
		for (int i = 1; nodeExists(Integer.toString(i)); i++)
			result.add(node(Integer.toString(i)));
		return result;
	}

	/**
	 * Uses the same stopping rule as getConfigurationList; a number with only a child contributes
	 * null.
	 */
	public Vector<String> getStringValueList() {
		Vector<String> result = new Vector<String>();
		for (int i = 1; nodeExists(Integer.toString(i)); i++)
			result.add(get(Integer.toString(i)));
		return result;
	}

	public void setString(String name, String value) {
		set(name, value);
	}

	public void setInt(String name, int value) {
		set(name, Integer.toString(value));
	}

	protected void set(String name, String value) {
		// A null value throws NullPointerException here. Because values are trimmed, stored values
		// never start or end with whitespace.
		value = value.trim();
		// Unlike get, set creates missing child nodes along the path, so set("a.b", v) adds child
		// a when needed and stores b there. Keys kept in values therefore never contain a dot.
		int indexOfFirstPoint = name.indexOf('.');
		if (indexOfFirstPoint == -1) {
			values.put(name, value);
		} else {
			String prefix = name.substring(0, indexOfFirstPoint);
			Configuration child = children.get(prefix);
			if (child == null) {
				child = new Configuration();
				children.put(prefix, child);
			}
			child.set(name.substring(indexOfFirstPoint + 1), value);
		}
	}

	/**
	 * Looks name up as a single child key without splitting it at dots. A missing child yields a
	 * fresh Configuration that is not added to the tree, so writes to it do not reach this node.
	 */
	public Configuration node(String name) {
		Configuration configuration = children.get(name);
		return configuration == null ? new Configuration() : configuration;
	}

	public void loadFromProperties(Properties properties) {
		Enumeration e = properties.propertyNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			set(name, properties.getProperty(name));
		}
	}

	public void loadFromProperties(String filename) throws IOException {
		Properties properties = new Properties();
		try (FileInputStream is = new FileInputStream(filename)) {
			properties.load(is);
		}
		loadFromProperties(properties);
	}

	/**
	 * Flattens the tree depth first, prefixing child keys with their path, so a child a holding
	 * b=1 becomes a.b=1. Keys in values never contain a dot, so get here reads the local value
	 * directly.
	 */
	public void saveToProperties(String prefix, Properties properties) {
		for (String property : values.keySet()) {
			properties.setProperty(prefix + property, get(property));
		}
		for (String child : children.keySet()) {
			node(child).saveToProperties(prefix + child + ".", properties);
		}
	}

	/**
	 * Writes one name:value line per key in sorted name order. Opening the PrintWriter is what can
	 * throw FileNotFoundException.
	 */
	public void saveSorted(String filename) throws FileNotFoundException {
		Properties properties = new Properties();
		saveToProperties("", properties);
		Vector<String> names = new Vector<String>(properties.size());
		for (Enumeration<?> e = properties.propertyNames(); e
				.hasMoreElements();) {
			names.add(e.nextElement().toString());
		}
		Collections.sort(names);
		PrintWriter writer = new PrintWriter(filename);
		for (String name : names) {
			// Written as name:value, escaped as Properties.load expects.
			writer.println(escape(name, "\\:=#! ") + ":" + escape(properties.getProperty(name), "\\"));
		}
		writer.close();
	}

	/** A backslash before each special character; unicode escapes for control and non-ASCII ones. */
	private static String escape(String text, String special) {
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray())
			if (c < 0x20 || c > 0x7e)
				result.append(String.format("\\u%04x", (int) c));
			else
				result.append(special.indexOf(c) >= 0 ? "\\" + c : String.valueOf(c));
		return result.toString();
	}

	public void saveToProperties(String filename) throws IOException {
		Properties properties = new Properties();
		saveToProperties("", properties);
		try (FileOutputStream os = new FileOutputStream(filename)) {
			properties.store(os, "");
		}
	}

	/**
	 * Checks only this node's own keys; dotted names are not resolved.
	 */
	public boolean nodeExists(String name) {
		return values.containsKey(name) || children.containsKey(name);
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so every other stored
	 * value reads as false.
	 */
	public boolean getBoolean(String name, boolean defaultValue) {
		String result = get(name);
		return result == null ? defaultValue : Boolean.parseBoolean(result);
	}
}
