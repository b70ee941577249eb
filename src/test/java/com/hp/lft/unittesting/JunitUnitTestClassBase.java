/*
 * Wraps each JUnit 4 test class and each test in setup and teardown through Statement-based rules,
 * and writes the report after every class. Teardown and the report run in finally, so they also
 * run when tests fail. A test that throws is marked Failed and the throwable is rethrown, so JUnit
 * still records the failure.
 */
package com.hp.lft.unittesting;

import com.hp.lft.report.Status;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/*
 * Joins a JUnit 4 test class to the library as a test project's UnitTestClassBase does
 */
public class JunitUnitTestClassBase extends UnitTestBase {

	static String className;
	String testName;

	@ClassRule
	public static TestRule classLevels = (base, description) -> new Statement() {
		@Override
		public void evaluate() throws Throwable {
			className = description.getClassName();
			JunitUnitTestClassBase instance = new JunitUnitTestClassBase();
			// classSetup runs before the try, so if it throws, neither teardown nor the report
			// follows.
			instance.classSetup();
			try {
				base.evaluate();
			} finally {
				instance.classTearDown();
				getReporter().generateReport();
			}
		}
	};

	@Rule
	public TestRule testLevels = (base, description) -> new Statement() {
		@Override
		public void evaluate() throws Throwable {
			testName = description.getMethodName();
			testSetup();
			try {
				base.evaluate();
			} catch (Throwable t) {
				setStatus(Status.Failed);
				throw t;
			} finally {
				testTearDown();
			}
		}
	};

	@Override
	protected String getClassName() {
		return className;
	}

	@Override
	protected String getTestName() {
		return testName;
	}
}
