/*
 * Runs a TestNG fixture once, from code, and checks the report levels it leaves: suite, test
 * container, package, class, test and test case.
 */
package com.hp.lft.unittesting;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.testng.TestNG;
import org.testng.annotations.DataProvider;

public class TestNgTest {

	public static class Fixture extends TestNgUnitTestClassBase {
		@DataProvider(name = "rows")
		public Object[][] rows() {
			return new Object[][] { { "a" }, { "b" }, { "a" } };
		}

		@org.testng.annotations.Test(dataProvider = "rows")
		public void check(String value) {
		}

		@org.testng.annotations.Test
		public void plain() {
		}
	}

	static String report;

	@BeforeClass
	public static void runFixture() throws Exception {
		TestNG testng = new TestNG();
		// Without default listeners TestNG adds none of its own reporters; the suite and test keep
		// TestNG's default names, Command line suite and Command line test.
		testng.setUseDefaultListeners(false);
		testng.setTestClasses(new Class[] { Fixture.class });
		testng.run();
		report = JunitTest.report();
	}

	@Test
	public void suiteContainerPackageClassAndTestLevels() {
		assertTrue(report, report.contains("Suite: Command line suite |  | {} | Passed\n"
				+ "  TestContainer: Command line test |  | {} | Passed\n"
				+ "    Package: com.hp.lft.unittesting | Version: N/A | {} | Passed\n"
				+ "      Class: " + Fixture.class.getName() + " |  | {} | Passed\n"));
		// plain has no data provider, so no TestCase level follows it.
		assertTrue(report, report.contains("        Test: plain |  | {} | Passed\n"));
	}

	@Test
	public void dataProviderRowsAreTestCasesOfOneTest() {
		// The third row repeats a, and its test case is told apart by a trailing space in its
		// title: check[a] followed by a space.
		assertTrue(report, report.contains("        Test: check |  | {} | Passed\n"
				+ "          TestCase: check[a] |  | {} | Passed\n"
				+ "          TestCase: check[b] |  | {} | Passed\n"
				+ "          TestCase: check[a]  |  | {} | Passed\n"));
	}
}
