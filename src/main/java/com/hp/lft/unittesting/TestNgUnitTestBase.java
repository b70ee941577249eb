/*
 * Adapts UnitTestBase to TestNG, where callers pass the run context as a string array (suite,
 * test, class and, for tests, method). suiteSetup/suiteTearDown own the SDK lifetime, while
 * classSetup only initializes the reporter and opens Suite, TestContainer, Package and Class
 * report levels keyed by tab-joined context parts. testSetup keeps repeated parameterized names
 * distinct and opens Test, TestCase or business-component levels. getMethodName builds bracketed
 * display names from the TestNG @Test attributes, and getAlmData loads data rows, reporting a
 * data-source failure as a failed test before rethrowing it.
 */
package com.hp.lft.unittesting;

import com.hp.lft.report.internal.ReportUtils;
import com.hp.lft.report.internal.RunUnitNodeType;
import com.hp.lft.unittesting.datadriving.DataSource;
import com.hp.lft.unittesting.datadriving.DataSourceException;
import com.hp.lft.unittesting.datadriving.TestNgDataSource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class TestNgUnitTestBase extends UnitTestBase {

	/**
	 * Joins context parts into hierarchical report keys, for example suite, tab, test, tab, class.
	 */
	private static final String keyDelimiter = "\t";
	/**
	 * Maps a bracketed case name to the suffix (a run of spaces) that its next duplicate will get;
	 * replaced on every classSetup, so names only need to be unique within one class.
	 */
	ConcurrentMap<String, String> uniqueTestMethodNames = new ConcurrentHashMap<String, String>();
	/**
	 * Guards the check-then-put on uniqueTestMethodNames so two threads cannot claim the same
	 * suffix.
	 */
	private final Object lockObject = new Object();
	
	@Override
	void init() throws Exception {
		initReporter();
	}

	protected void suiteSetup() throws Exception {
		initSDK();
	}

	protected void suiteTearDown() throws Exception {
		clearSDK();
	}

	/**
	 * Expects context[0..2] to be suite, test and class names; fewer elements make the index
	 * access throw.
	 */
	protected void classSetup(String[] context) throws Exception {
		initReporter();

		String suiteName = context[0];
		String testName = context[1];
		String className = context[2];

		openReportLevel(suiteName, RunUnitNodeType.Suite, suiteName);
		String testContainerKey = suiteName + keyDelimiter + testName;
		openReportLevel(testContainerKey, RunUnitNodeType.TestContainer,
				testName);

		String packageName = "";
		String packageVersion = Constants.VersionNotAvailable;
		try {
			// If the class cannot be loaded, the package level is still opened, with an empty
			// title and version "N/A".
			Class<?> testClass = Class.forName(className);
			Package pkg = testClass.getPackage();
			if (pkg == null) {
				packageName = Constants.DefaultPackageName;
			} else {
				packageName = pkg.getName();
				packageVersion = pkg.getImplementationVersion();
				if (packageVersion == null) {
					packageVersion = Constants.VersionNotAvailable;
				}
			}
		} catch (ClassNotFoundException ex) {
			// Ignore
		}
		String[] packageKeys = new String[] { context[0], context[1],
				packageName };

		String pkgKey = join(keyDelimiter, packageKeys);
		openReportLevel(pkgKey, RunUnitNodeType.Package, packageName,
				"Version: " + packageVersion);

		String classKey = join(keyDelimiter, context);
		openReportLevel(classKey, RunUnitNodeType.Class, className);

		// Resets the duplicate-name tracking for the new class.
		uniqueTestMethodNames = new ConcurrentHashMap<String, String>();
	}

	@Override
	protected void classTearDown() {
		// Only closes report levels; the SDK is released separately by suiteTearDown.
		closeReportLevels();
	}

	protected void testSetup(String[] context) {
		String methodName = context[3];
		// Only bracketed (parameterized) names are deduplicated. Example: the first "m[1]" is kept
		// and stores " "; the second becomes "m[1] " and stores "  ".
		if (methodName.contains("[")) {
			String suffixUnit = " ";
			synchronized (lockObject) {
				// if the method name already exists in the list (for cases) add a suffix
				if (uniqueTestMethodNames.containsKey(methodName)) {
					String currentSuffix = uniqueTestMethodNames
							.get(methodName);
					// replace the current suffix with a new one
					uniqueTestMethodNames.put(methodName, currentSuffix
							+ suffixUnit);
					// create the new method name using the suffix
					methodName = methodName + currentSuffix;
					// Writes the suffixed name back so the joined key below differs for each
					// duplicate.
					context[3] = methodName;
				} else {
					uniqueTestMethodNames.put(methodName, suffixUnit);
				}
			}
		}

		String key = join(keyDelimiter, context);
		openTestLevels(key, methodName);
	}

	@Override
	void openTestLevels(String key, String testName) {
		// For BC
		String bptName = System.getenv(Constants.EnvVariable.BptRunData);
		if (bptName != null && !bptName.isEmpty()) {
			openBcTestLevels(key, testName, bptName);
		}

		// For Cases
		else if (testName.contains("[")) {
			// Cases share one Test level, whose key and title drop everything from the first '['
			// onward. For example, "m[1] " gives "m", so each TestCase nests under the same Test.
			openReportLevel(removeCaseAndSuffixCharacters(key),
					RunUnitNodeType.Test, removeCaseAndSuffixCharacters(testName));
			openReportLevel(key, RunUnitNodeType.TestCase, testName);
		}
		// For Regular Tests
		else {
			openReportLevel(key, RunUnitNodeType.Test, testName);
		}
	}
	
	private static String removeCaseAndSuffixCharacters(String value){
		if (isNullOrEmpty(value)) {
			return value;
		}
		int charIndex = value.indexOf('[');
		if (charIndex != -1) {
			return value.substring(0, charIndex).trim();
		}
		return value;
	}

	/**
	 * ReportUtils.join receives a list view of the array.
	 */
	private static String join(String delimiter, String[] list) {
		return ReportUtils.join(delimiter, Arrays.asList(list));
	}

	/**
	 * Null or empty params leave the name unchanged; otherwise the string forms are joined with
	 * commas and wrapped in brackets. A null element is passed on as null.
	 */
	protected static String buildFullTestMethodName(String methodName, Object[] params) {
		if (params != null && params.length > 0) {
			String[] stringParams = new String[params.length];
			for (int i = 0; i < stringParams.length; i++) {
				stringParams[i] = (params[i] == null ? null : params[i].toString());
			}
			methodName += "[" + join(",", stringParams) + "]";
		}
		return methodName;
	}
	
	/*
	 * This is for getting the method name with its parameters using reflection.
	 * We need this function because the test name does not include the
	 * parameters list.
	 */
	protected String getMethodName(Method method, Object[] arguments) {
		String methodName = method.getName();
		Annotation[] annotations = method.getAnnotations();
		for (Annotation annotation : annotations) {
			// The annotation is matched by its type name and its attributes are read reflectively,
			// so this class needs no compile-time TestNG types.
			if (annotation.annotationType().getName().equals("org.testng.annotations.Test")) {
				try {
					
					Method dataProviderMethod = annotation.getClass()
							.getMethod("dataProvider");
					String dataProvider = (String) dataProviderMethod
							.invoke(annotation);
					if (dataProvider != null && !dataProvider.isEmpty()) {
						// Arrays.toString gives the "[a, 2]" form, so the name contains '[' and
						// later counts as a case.
						methodName = methodName + Arrays.toString(arguments);
					}
					Method invocationCount = annotation.getClass().getMethod(
							"invocationCount");
					Integer invocationCountValue = (Integer) invocationCount
							.invoke(annotation);
					if (invocationCountValue > 1) {
						// A test run several times gets the thread id appended so that the
						// concurrent invocations differ.
						methodName = methodName + "[Thread Id="
									+ Thread.currentThread().getId() + "]";
					}
					
				} catch (Exception ex) {
					// take only the method name
					return method.getName();
				}
			}
		}
		return methodName;
	}

	@Override
	void testSetup(String methodName) {
		// Uses the name as both key and title and skips the base class's TestHandler case
		// grouping.
		openTestLevels(methodName, methodName);
	}

	protected static Iterable<String[]> getAlmData() throws Exception {
		try {
			DataSource ds = new TestNgDataSource();
			return ds.getDataTable();
		} catch (DataSourceException ex) {
			// The anonymous subclass exists only to supply class and test names from the
			// exception, so the failure is reported under that test.
			UnitTestBase instance = new TestNgUnitTestBase() {
				@Override
				protected String getClassName() {
					return ex.getClassName();
				}

				@Override
				protected String getTestName() {
					return ex.getMethodName();
				}
			};
			instance.reportDataSourceException(ex);
			throw ex;
		}
	}
}
