/*
 * Joins TestNG test classes to TestNgUnitTestBase by tying its suite, class and test hooks to
 * TestNG's configuration annotations, so TestNG sets the order: suite setup, class setup, setup
 * and teardown around each method, then class and suite teardown. Class and test levels are keyed
 * by paths made of the suite name, the TestNG test name, the class name and, for tests, the test
 * name. The report is generated once, after suite teardown.
 */
package com.example.testng;

import com.hp.lft.report.Status;
import com.hp.lft.unittesting.TestNgUnitTestBase;
import org.testng.ITestContext;
import org.testng.ITestResult;
import org.testng.annotations.AfterClass;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.DataProvider;

import java.lang.reflect.Method;
import java.util.Iterator;

public class UnitTestClassBase extends TestNgUnitTestBase {

	private String testName;

	@BeforeSuite
	public void beforeSuite() throws Exception {
		suiteSetup();
	}

	@BeforeClass
	public void beforeClass(ITestContext context) throws Exception {
		classSetup(new String[] { context.getSuite().getName(), context.getName(), getClassName() });
	}

	@BeforeMethod
	public void beforeMethod(ITestContext context, Method method, Object[] arguments) {
		testName = getMethodName(method, arguments);
		testSetup(new String[] { context.getSuite().getName(), context.getName(), getClassName(), testName });
	}

	@AfterMethod
	public void afterMethod(ITestResult result) throws Exception {
		setStatus(result.isSuccess() ? Status.Passed : Status.Failed);
		testTearDown();
	}

	@AfterClass
	public void afterClass() {
		classTearDown();
	}

	@AfterSuite
	public void afterSuite() throws Exception {
		suiteTearDown();
		getReporter().generateReport();
	}

	@DataProvider(name = "ALM")
	public static Iterator<String[]> almData() throws Exception {
		return getAlmData().iterator();
	}

	@Override
	protected String getClassName() {
		// The runtime class is used, so a subclass such as SearchTest is reported under its own
		// name.
		return getClass().getName();
	}

	@Override
	protected String getTestName() {
		return testName;
	}
}
