/*
 * Runs fixture classes through JUnitCore and checks the text report that generateReport leaves. A
 * failure marks every parent level Failed. Each iteration of a Parameterized class becomes its own
 * ClassCase level, and its tests carry the iteration index.
 */
package com.hp.lft.unittesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.junit.runners.Parameterized;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public class JunitTest {

	/**
	 * NAME_ASCENDING runs fails before passes, which is the order the report lines are compared
	 * in.
	 */
	@FixMethodOrder(MethodSorters.NAME_ASCENDING)
	public static class Plain extends JunitUnitTestClassBase {
		@Test
		public void fails() {
			throw new AssertionError();
		}

		@Test
		public void passes() {
		}
	}

	/**
	 * Two parameter rows give two runs of the class, and JUnit's default naming appends the index:
	 * ClassCase [0] holds first[0] and second[0].
	 */
	@RunWith(Parameterized.class)
	@FixMethodOrder(MethodSorters.NAME_ASCENDING)
	public static class Cases extends JunitUnitTestClassBase {
		@Parameterized.Parameters
		public static List<Object[]> data() {
			return Arrays.asList(new Object[] { "a" }, new Object[] { "b" });
		}

		@Parameterized.Parameter
		public String value;

		@Test
		public void first() {
		}

		@Test
		public void second() {
		}
	}

	@FixMethodOrder(MethodSorters.NAME_ASCENDING)
	public static class OtherCases extends Cases {
		@Test
		public void another() {
		}
	}

	/**
	 * Relative to the working directory; target/RunResults is the report folder that
	 * ConfigurationTest finds when lftConfigFile is set.
	 */
	static String report() throws Exception {
		return Files.readString(Path.of("target/RunResults/runresults.txt"));
	}

	@Test
	public void classAndTestLevelsWithAFailedTestMarkedUpwards() throws Exception {
		assertEquals(1, JUnitCore.runClasses(Plain.class).getFailureCount());

		String report = report();
		// The one failure in Plain reaches upward: the test, its class and its package are all
		// Failed.
		assertTrue(report, report.contains("Package: com.hp.lft.unittesting | Version: N/A | {} | Failed\n"));
		assertTrue(report, report.contains("  Class: " + Plain.class.getName() + " |  | {} | Failed\n"
				+ "    Test: fails |  | {} | Failed\n"
				+ "    Test: passes |  | {} | Passed\n"));
	}

	@Test
	public void eachIterationOfEachParameterizedClassGetsAClassCase() throws Exception {
		// One call runs both classes, and the report holds both because report levels gather in
		// one tree for the whole JVM.
		assertTrue(JUnitCore.runClasses(Cases.class, OtherCases.class).wasSuccessful());

		String report = report();
		assertTrue(report, report.contains("  Class: " + Cases.class.getName() + " |  | {} | Passed\n"
				+ "    ClassCase: [0] |  | {} | Passed\n"
				+ "      Test: first[0] |  | {} | Passed\n"
				+ "      Test: second[0] |  | {} | Passed\n"
				+ "    ClassCase: [1] |  | {} | Passed\n"
				+ "      Test: first[1] |  | {} | Passed\n"
				+ "      Test: second[1] |  | {} | Passed\n"));
		assertTrue(report, report.contains("  Class: " + OtherCases.class.getName() + " |  | {} | Passed\n"
				+ "    ClassCase: [0] |  | {} | Passed\n"
				+ "      Test: another[0] |  | {} | Passed\n"
				+ "      Test: first[0] |  | {} | Passed\n"
				+ "      Test: second[0] |  | {} | Passed\n"
				+ "    ClassCase: [1] |  | {} | Passed\n"));
	}
}
