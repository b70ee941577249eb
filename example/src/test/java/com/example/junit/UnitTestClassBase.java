/*
 * Joins JUnit 4 test classes to UnitTestBase through two TestWatcher rules, one around the whole
 * class and one around each test, and generates the report after each class. Each hook stores the
 * class or method name before it calls setup, because the getClassName and getTestName overrides
 * read those fields.
 */
package com.example.junit;

import com.hp.lft.report.Status;
import com.hp.lft.unittesting.UnitTestBase;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

public class UnitTestClassBase extends UnitTestBase {

	private static UnitTestClassBase instance;
	private static String className;
	private String testName;

	@ClassRule
	public static TestWatcher classWatcher = new TestWatcher() {
		@Override
		protected void starting(Description description) {
			className = description.getClassName();
			// A static rule has no test instance, so a plain instance carries the class-level
			// calls; className is set just before, so that instance's getClassName already has a
			// value.
			instance = new UnitTestClassBase();
			try {
				instance.classSetup();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		protected void finished(Description description) {
			instance.classTearDown();
			try {
				getReporter().generateReport();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	};

	@Rule
	public TestWatcher watcher = new TestWatcher() {
		@Override
		protected void starting(Description description) {
			testName = description.getMethodName();
			testSetup();
		}

		@Override
		protected void failed(Throwable e, Description description) {
			setStatus(Status.Failed);
		}

		@Override
		protected void finished(Description description) {
			try {
				testTearDown();
			} catch (Exception e) {
				throw new RuntimeException(e);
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
