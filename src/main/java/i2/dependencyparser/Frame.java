/*
 * Builds a frame for one head token of a dependency parse: a head tag plus the tags of its
 * children on the left and on the right, where a subclass chooses each tag through tagForHead and
 * tagForChildEdge. Frames are created by reflection through a subclass's public no-argument
 * constructor, either from a parse or from a line that toLine wrote. countFrames and writeCounts
 * tally frames and head tags over a CoNLL file and write them out sorted, and readCounts loads
 * that output again. createConfiguration links a frame to the ILP as a 0/1 variable. equals,
 * hashCode and compareTo read tag and both lists, so a frame must be initialised first and left
 * unchanged while it is a counter key.
 */
package i2.dependencyparser;

import i2.ILP;
import i2.ILPProblem;
import i2.ILPVariable;
import i2.util.Counter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

public abstract class Frame implements Comparable<Frame> {

	protected String tag;

	/**
	 * Child tags in the order getOutgoingEdges yields the children. init only appends to these
	 * lists, so each frame should be initialised once.
	 */
	protected Vector<String> leftTags;

	protected Vector<String> rightTags;

	public Frame() {
		leftTags = new Vector<String>();
		rightTags = new Vector<String>();
	}

	/**
	 * A child whose tagForChildEdge is null is left out entirely. A child after the head goes
	 * right, and any other child goes left.
	 */
	public void init(Parse parse, Token token) {
		tag = tagForHead(token);
		for (Edge edge : parse.getOutgoingEdges(token)) {
			String childTag = tagForChildEdge(edge);
			if (childTag != null) {
				if (edge.getTo().getPosition() > token.getPosition())
					rightTags.add(childTag);
				else
					leftTags.add(childTag);
			}
		}
	}

	/**
	 * Gives the tag of a frame's head.
	 */
	protected abstract String tagForHead(Token head);

	/**
	 * Gives the tag of a frame's child edge, or null if the edge is not part of the frame.
	 */
	protected abstract String tagForChildEdge(Edge childEdge);

	/**
	 * Expects at least three tab-separated columns: the head tag, then the left and right lists as
	 * toLine prints them. For example "VB\t[su]\t[obj1, mod]" gives tag VB, left [su] and right
	 * [obj1, mod]. The first and last characters (the brackets) are stripped before splitting on
	 * commas and spaces.
	 */
	public void init(String line) {
		String[] split = line.split("[\t]+");
		tag = split[0];
		String[] left = split[1].substring(1, split[1].length() - 1).split("[, ]+");
		String[] right = split[2].substring(1, split[2].length() - 1).split("[, ]+");
		for (String label : left) {
			// "[]" leaves an empty string, and split turns it into a single "", which is dropped
			// here.
			if (!label.equals(""))
				leftTags.add(label.trim());
		}
		for (String label : right) {
			if (!label.equals(""))
				rightTags.add(label.trim());
		}
	}

	/**
	 * Vector's toString prints "[a, b]", which is exactly the form init(String) parses back.
	 */
	public String toLine() {
		return getTag() + "\t" + getLeftTags() + "\t" + getRightTags();
	}

	public String toString() {
		return toLine();
	}

	public String getTag() {
		return tag;
	}

	public Vector<String> getLeftTags() {
		return leftTags;
	}

	public Vector<String> getRightTags() {
		return rightTags;
	}

	/**
	 * The variable name is "f", the head position, "_" and the tag, then each tagged child's
	 * position, "_" and its tag. For example, head 3 tagged V with child 5 tagged obj1 gives
	 * "f3_V5_obj1". The configuration is made equivalent to every tagged child's labelled
	 * dependency holding and every other link from the head being absent.
	 */
	public ILPVariable createConfiguration(ILPProblem problem, ILP ilp, Parse parse, Token token,
			HashSet<ILPVariable> alreadyCreated) {
		LinkedList<ILPVariable> frameVariables = new LinkedList<ILPVariable>();
		LinkedList<ILPVariable> notFrameVariables = new LinkedList<ILPVariable>();
		// Holds every child position, tagged or not, so an untagged child is neither required nor
		// forbidden.
		HashSet<Integer> children = new HashSet<Integer>();
		StringBuilder varName = new StringBuilder().append("f").append(token.getPosition()).append("_").append(tag);
		for (Edge e : parse.getOutgoingEdges(token)) {
			children.add(e.getTo().getPosition());
			String childTag = tagForChildEdge(e);
			if (childTag != null) {
				varName.append(e.getTo().getPosition()).append("_").append(childTag);
				ILPVariable dep = problem.getQueryVariable(new LabelledDependency(e));
				frameVariables.add(dep);
			}
		}
		// Scans positions 1 to size()-1, so position 0 is never a candidate child.
		for (int child = 1; child < parse.size(); child++) {
			if (child == token.getPosition() || children.contains(child))
				continue;
			ILPVariable link = problem.getVariable("link", new Dependency(token.getPosition(), child));
			// Links the problem holds no variable for are skipped.
			if (link != null) {
				notFrameVariables.add(link);
			}
		}
		ILPVariable configuration = new ILPVariable(varName.toString(), 0, 1, false);
		// Returns null when alreadyCreated already holds an equal variable. The caller keeps that
		// set and adds the returned variable to it.
		if (alreadyCreated.contains(configuration))
			return null;
		ilp.addEquivalence(configuration, frameVariables, notFrameVariables);
		ilp.getVariables().add(configuration);
		return configuration;
	}

	/**
	 * Adds one frame per token of every parse and one head-tag count per token. The tag count
	 * therefore equals the sum of the counts of all frames with that tag.
	 */
	public static void countFrames(Class frameClass, String inFile, Counter<Frame> frameCount, Counter<String> tagCount)
			throws FileNotFoundException {
		CoNLLParseIterator parses = new CoNLLParseIterator(new FileInputStream(inFile));
		while (parses.hasNext()) {
			Parse parse = parses.next();
			for (Token token : parse.getTokens()) {
				Frame frame = createFrame(frameClass, parse, token);
				frameCount.increment(frame);
				tagCount.increment(frame.getTag());
			}
		}
	}

	/**
	 * Writes one line per distinct frame in compareTo order: the tag count and the frame count,
	 * each right-aligned in 10 characters, then a tab and toLine.
	 */
	public static void writeCounts(Counter<Frame> frameCounts, Counter<String> tagCounts, String outFile)
			throws FileNotFoundException {
		Vector<Frame> frames = new Vector<Frame>(frameCounts.keySet());
		PrintWriter writer = new PrintWriter(outFile);
		Collections.sort(frames);
		for (Frame frame : frames) {
			writer.printf("%10d%10d", tagCounts.getCount(frame.getTag()), frameCounts.getCount(frame));
			writer.println("\t" + frame.toLine());
		}
		writer.close();
	}

	/**
	 * Reads what writeCounts wrote. setCount overwrites, so the tag count is set again, to the
	 * same value, for each frame of that tag.
	 */
	public static void readCounts(Class frameClass, Counter<Frame> frameCounts, Counter<String> tagCounts, String inFile)
			throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(inFile));
		String line;
		while ((line = reader.readLine()) != null) {
			// The limit of 3 keeps the frame's own tab-separated columns together in split[2] for
			// init(String).
			String[] split = line.trim().split("[ \t]+", 3);
			int tagCount = Integer.parseInt(split[0]);
			int frameCount = Integer.parseInt(split[1]);
			Frame frame = createFrame(frameClass, split[2]);
			frameCounts.setCount(frame, frameCount);
			tagCounts.setCount(frame.getTag(), tagCount);
		}
		reader.close();
	}

	/**
	 * Reflection failures print a stack trace and return null. An exception thrown by init itself
	 * is not caught and propagates.
	 */
	public static Frame createFrame(Class frameClass, Parse parse, Token token) {
		try {
			Frame frame = (Frame) frameClass.getConstructor().newInstance();
			frame.init(parse, token);
			return frame;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Frame createFrame(Class frameClass, String line) {
		try {
			Frame frame = (Frame) frameClass.getConstructor().newInstance();
			frame.init(line);
			return frame;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Orders frames lexicographically by their toLine text.
	 */
	public int compareTo(Frame o) {
		return toLine().compareTo(o.toLine());
	}

	/**
	 * Optional arguments are the frame class name, the CoNLL input file and the output file, each
	 * with a default.
	 */
	public static void main(String[] args) throws ClassNotFoundException, FileNotFoundException {
		String className = args.length > 0 ? args[0] : "i2.dependencyparser.POSFrameLexicalised";
		String inFile = args.length > 1 ? args[1] : "/group/project/conllx/data/dutch/alpino/train/split_train.conll";
		String outFile = args.length > 2 ? args[2] : "/tmp/posdutchlex.frames";
		Class frameClass = Class.forName(className);
		Counter<Frame> frameCounts = new Counter<Frame>();
		Counter<String> tagCounts = new Counter<String>();
		countFrames(frameClass, inFile, frameCounts, tagCounts);
		writeCounts(frameCounts, tagCounts, outFile);
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Frame frame = (Frame) o;

		if (!leftTags.equals(frame.leftTags))
			return false;
		if (!rightTags.equals(frame.rightTags))
			return false;
		if (!tag.equals(frame.tag))
			return false;

		return true;
	}

	/**
	 * Combines the same three fields equals compares, so equal frames hash alike.
	 */
	public int hashCode() {
		int result = tag.hashCode();
		result = 29 * result + leftTags.hashCode();
		result = 29 * result + rightTags.hashCode();
		return result;
	}
}
