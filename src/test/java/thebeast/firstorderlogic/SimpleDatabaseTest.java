/*
 * Tests SimpleDatabase in three ways, using a small graph of DR constants linked by _agent and
 * _patient atoms. First, one closed-world named database and one open unnamed one go through
 * DatabaseXMLWriter and come back through DatabaseXMLReader with their names, closed-world flags,
 * true and false atoms, predicates and domains. Second, getPaths is checked to follow binary atoms
 * of the given type in either direction. Third, getMatchingAtoms is checked to treat variables as
 * wildcards while constants must match.
 */
package thebeast.firstorderlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static thebeast.firstorderlogic.simple.SimpleFormulaFactory.createAtom;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Variable;

public class SimpleDatabaseTest {

	static final Type DR = new Type("dr");
	static final Type WORD = new Type("word");
	static final Predicate AGENT = new Predicate("_agent", DR, DR);
	static final Predicate PATIENT = new Predicate("_patient", DR, DR);
	static final Predicate HAS_WORD = new Predicate("has_word", DR, WORD);
	static final Constant A = new Constant("DR0", DR), B = new Constant("DR1", DR), C = new Constant("DR2", DR);

	@Test
	public void writtenDatabasesReadBackWithTheirTrueAndFalseAtoms() throws Exception {
		// The true argument makes the database closed-world, as the isClosedWorld checks after
		// reading confirm; the no-argument constructor makes it open.
		SimpleDatabase db = new SimpleDatabase(true);
		db.setName("11011321-3");
		// A word with spaces, a comma and quotes checks that the XML writer escapes constant names
		// that the reader can restore.
		db.setValue(createAtom(HAS_WORD, A, new Constant("'GerE stimulates cotD, and inhibits cotA.'", WORD)), true);
		// An atom set to false must come back as false, not as absent.
		db.setValue(createAtom(HAS_WORD, B, new Constant("cotD", WORD)), false);
		db.setValue(createAtom(AGENT, A, B), true);
		SimpleDatabase open = new SimpleDatabase();
		open.setValue(createAtom(AGENT, B, C), true);
		File file = File.createTempFile("dbs", ".xml");
		file.deleteOnExit();
		PrintStream out = new PrintStream(file);
		new DatabaseXMLWriter().write(Arrays.<Database>asList(db, open), out);
		out.close();

		List<Database> read = new DatabaseXMLReader().readDatabases(file);
		assertEquals(2, read.size());
		Database first = read.get(0);
		assertEquals("11011321-3", first.getName());
		assertTrue(first.isClosedWorld());
		assertFalse(read.get(1).isClosedWorld());
		// True and false atoms are compared per predicate, so a value flipped or lost in the file
		// fails here.
		for (Predicate predicate : db.getPredicates()) {
			assertEquals(db.getTrueAtoms(predicate), first.getTrueAtoms(predicate));
			assertEquals(db.getFalseAtoms(predicate), first.getFalseAtoms(predicate));
		}
		// Compared as sets, because the order of getPredicates is not required to survive the
		// round trip.
		assertEquals(new HashSet<Predicate>(db.getPredicates()), new HashSet<Predicate>(first.getPredicates()));
		assertEquals(open.getDomain(), read.get(1).getDomain());
		// cotD appears only in a false atom, so this checks that constants from false atoms still
		// enter the domain.
		assertTrue(first.getConstants().getConstantsList(WORD).contains(new Constant("cotD", WORD)));
	}

	@Test
	public void pathsRunBothWaysAlongBinaryAtomsOfTheType() {
		SimpleDatabase db = new SimpleDatabase();
		db.setValue(createAtom(AGENT, A, B), true);
		db.setValue(createAtom(PATIENT, C, B), true);
		db.setValue(createAtom(PATIENT, A, C), true);
		// A false atom adds no edge: had _agent(C,A) counted, a third path from A to C would be
		// found.
		db.setValue(createAtom(AGENT, C, A), false);
		// has_word links a DR to a WORD, not DR to DR, so it is not an edge even though its
		// constant is also named DR2.
		db.setValue(createAtom(HAS_WORD, A, new Constant("DR2", WORD)), true);

		List<Path> paths = new ArrayList<Path>();
		for (Path path : db.getPaths(A, C, DR)) paths.add(path);
		assertEquals(2, paths.size());
		// The boolean marks the direction: true means the atom runs from the path's start, as
		// _patient(A,C) does.
		Path direct = new Path(A, PATIENT, true, C);
		assertTrue(paths.contains(direct));
		// Picks whichever path is not the direct one, since getPaths fixes no order.
		Path viaB = paths.get(paths.indexOf(direct) == 0 ? 1 : 0);
		assertEquals(Arrays.asList(A, B, C), viaB.getConstants());
		// A to B follows _agent(A,B) forward, while B to C goes against _patient(C,B), hence
		// false.
		assertEquals(Arrays.asList(new EdgeType(AGENT, true), new EdgeType(PATIENT, false)), viaB.getEdgeTypes());
		// Length counts edges, so the three constants A, B and C give 2.
		assertEquals(2, viaB.length());

		List<Path> back = new ArrayList<Path>();
		for (Path path : db.getPaths(C, A, DR)) back.add(path);
		assertEquals(2, back.size());
		// Walked from C, the same _patient(A,C) atom is crossed against its direction.
		assertTrue(back.contains(new Path(C, PATIENT, false, A)));
	}

	@Test
	public void matchingAtomsAgreeOnConstantsAndAnythingUnderVariables() {
		SimpleDatabase db = new SimpleDatabase();
		Atom ab = createAtom(AGENT, A, B), ac = createAtom(AGENT, A, C), cb = createAtom(AGENT, C, B);
		db.setValue(ab, true);
		db.setValue(ac, false);
		db.setValue(cb, true);
		db.setValue(createAtom(PATIENT, A, B), true);

		// The false atom ac is returned alongside ab, the results come in the order the atoms were
		// set, and the _patient atom is skipped because only the pattern's predicate is searched.
		assertEquals(Arrays.asList(ab, ac), db.getMatchingAtoms(createAtom(AGENT, A, new Variable("y", DR))));
		assertEquals(Arrays.asList(ab, cb), db.getMatchingAtoms(createAtom(AGENT, new Variable("x", DR), B)));
		// A pattern without variables returns just the identical atom.
		assertEquals(Arrays.asList(cb), db.getMatchingAtoms(createAtom(AGENT, C, B)));
	}
}
