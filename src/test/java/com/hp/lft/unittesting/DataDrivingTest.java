/*
 * Checks how getAlmData turns an ALM data file into argument rows. JUnit classes map the data
 * columns to @Parameterized.Parameter fields, or else to @ALM constructor parameters. TestNG
 * methods map them to their @Parameters names. Mismatches throw DataSourceException and are
 * written to the report under the test. The environment a run would set is faked inside the JVM
 * and cleared after each test.
 */
package com.hp.lft.unittesting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.hp.lft.unittesting.datadriving.ALM;
import com.hp.lft.unittesting.datadriving.DataSourceException;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.JUnitCore;
import org.junit.runners.Parameterized;
import org.testng.annotations.Parameters;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DataDrivingTest {

	/**
	 * The Parameter indexes fix the row order: index 0 takes the user column and index 1 the pass
	 * column, while extra, which has no field, is dropped.
	 */
	public static class Login extends JunitUnitTestClassBase {
		@Parameterized.Parameter(0)
		public String user;
		@Parameterized.Parameter(1)
		public String pass;
		public String session;
		public String error;

		@Test
		@OutputParameters({ "session", "error" })
		public void login() {
			// Only session is set, so the error output stays null in OutputData.json.
			session = "s1";
		}
	}

	public static class CtorLogin {
		public CtorLogin(@ALM(parameter = "pass") String pass, @ALM(parameter = "extra") String extra, @ALM(parameter = "user") String user) {
		}
	}

	public static class UnmappedCtorLogin {
		public UnmappedCtorLogin(@ALM(parameter = "pass") String pass, String extra, @ALM(parameter = "user") String user) {
		}
	}

	public static class NgLogin {
		@org.testng.annotations.Test(dataProvider = "ALM")
		@Parameters({ "pass", "user" })
		public void login(String pass, String user) {
		}

		@org.testng.annotations.Test(dataProvider = "ALM")
		@Parameters({ "pass", "user" })
		public void passOnly(String pass) {
		}

		@org.testng.annotations.Test(dataProvider = "ALM")
		public void noParameters() {
		}
	}

	/**
	 * JSON with the columns user, extra, pass and two rows, left without its closing brace so that
	 * each test ends it with "}" or with an outputParameters entry and "}".
	 */
	static final String data = "{\"parameters\":[\"user\",\"extra\",\"pass\"],\"data\":[[\"alice\",\"x\",\"pw1\"],[\"bob\",\"y\",\"pw2\"]]";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/* Sets the environment variables as a run from ALM sets them: the data file and the test */
	File almRun(String json, Class<?> testClass, String method) throws Exception {
		// TemporaryFolder.newFile fails if the file already exists, so each test calls almRun at
		// most once.
		File file = folder.newFile("data.json");
		Files.writeString(file.toPath(), json);
		setEnv(Constants.EnvVariable.DatasourcePath, file.getPath());
		// The path, the test class name and the method name are joined with | to say which test
		// the data is for.
		setEnv(Constants.EnvVariable.TestDataFields, file.getPath() + "|" + testClass.getName() + "|" + method);
		return file;
	}

	@SuppressWarnings("unchecked")
	static void setEnv(String name, String value) throws Exception {
		// System.getenv returns a read-only view whose field m holds the backing map. Writing
		// there changes what System.getenv reports in this JVM only, and null removes the
		// variable. setAccessible needs java.util to be open to this code on module-based JDKs.
		Map<String, String> env = System.getenv();
		Field field = env.getClass().getDeclaredField("m");
		field.setAccessible(true);
		Map<String, String> variables = (Map<String, String>) field.get(env);
		if (value == null) {
			variables.remove(name);
		} else {
			variables.put(name, value);
		}
	}

	@After
	public void clearEnv() throws Exception {
		setEnv(Constants.EnvVariable.DatasourcePath, null);
		setEnv(Constants.EnvVariable.TestDataFields, null);
		setEnv(Constants.EnvVariable.BptRunData, null);
	}

	/**
	 * Turns each row into one comma-joined string so that tables compare as lists; a row with no
	 * values becomes "".
	 */
	static List<String> rows(Iterable<String[]> table) {
		List<String> rows = new ArrayList<>();
		table.forEach(row -> rows.add(String.join(",", row)));
		return rows;
	}

	@Test
	public void junitDataMapsToParameterFieldsOrElseToAlmConstructorParameters() throws Exception {
		almRun(data + "}", Login.class, "login");
		assertEquals(List.of("alice,pw1", "bob,pw2"), rows(UnitTestBase.getAlmData()));

		// TestDataFields now names CtorLogin, which has no Parameter fields, so the @ALM
		// constructor order applies; DatasourcePath still names the file that almRun wrote.
		setEnv(Constants.EnvVariable.TestDataFields, "data.json|" + CtorLogin.class.getName() + "|login");
		assertEquals(List.of("pw1,x,alice", "pw2,y,bob"), rows(UnitTestBase.getAlmData()));
	}

	@Test
	public void junitConstructorParameterWithoutAlmIsRefused() throws Exception {
		almRun(data + "}", UnmappedCtorLogin.class, "login");
		DataSourceException e = assertThrows(DataSourceException.class, UnitTestBase::getAlmData);
		assertEquals("Each parameter of public constructor of data-driven test class must have the '@ALM(parameter = \"<test_parameter_name>\")' annotation",
				e.getMessage());
	}

	@Test
	public void testNgDataMapsToParametersNames() throws Exception {
		almRun(data + "}", NgLogin.class, "login");
		assertEquals(List.of("pw1,alice", "pw2,bob"), rows(TestNgUnitTestBase.getAlmData()));

		setEnv(Constants.EnvVariable.TestDataFields, "data.json|" + NgLogin.class.getName() + "|noParameters");
		// noParameters takes no arguments, so each of the two data rows yields an empty array.
		assertEquals(List.of("", ""), rows(TestNgUnitTestBase.getAlmData()));
	}

	@Test
	public void testNgParametersCountDifferingFromTheMethodIsRefusedAndReportedUnderTheTest() throws Exception {
		almRun(data + "}", NgLogin.class, "passOnly");
		DataSourceException e = assertThrows(DataSourceException.class, TestNgUnitTestBase::getAlmData);
		String message = "Method 'passOnly' in class '" + NgLogin.class.getName() + "' has 1 parameters while 2 parameters defined in its Parameters annotation";
		assertEquals(message, e.getMessage());
		// The mismatch is also written as a failed Parameter mismatch event under a Test level for
		// passOnly, which turns Failed as well.
		assertTrue(JunitTest.report(), JunitTest.report().contains("Test: passOnly |  | {} | Failed\n  Event: Parameter mismatch | " + message + " | {} | Failed\n"));
	}

	@Test
	public void parameterTheDataLacksIsReportedUnderTheTestItNames() throws Exception {
		// This data lacks the pass column that Login's index 1 field needs.
		almRun("{\"parameters\":[\"user\",\"extra\"],\"data\":[[\"alice\",\"x\"]]}", Login.class, "login");
		assertThrows(DataSourceException.class, UnitTestBase::getAlmData);
		String message = "Could not find data input parameter(s) mapped to parameter(s): 'pass' in test class: '" + Login.class.getName()
				+ "', test method: 'login'.";
		// (?s) lets .* cross lines and " *" accepts any indentation before the event line under
		// the test level login[].
		assertTrue(JunitTest.report(), JunitTest.report().matches("(?s).*" + Pattern.quote("Test: login[] |  | {} | Failed\n") + " *"
				+ Pattern.quote("Event: Parameter mismatch | " + message + " | {} | Failed\n") + ".*"));
	}

	@Test
	public void missingDataIsReportedAsDataError() throws Exception {
		assertThrows(DataSourceException.class, UnitTestBase::getAlmData);
		assertTrue(JunitTest.report(), JunitTest.report().contains(
				"Event: Data error | Data could not be found. This data source is valid only when running from ALM. | {} | Failed\n"));
	}

	@Test
	public void bptRunOpensABusinessComponentAndWritesTheOutputParameters() throws Exception {
		// The data asks only for session as output, and BptRunData names the business component.
		File file = almRun(data + ",\"outputParameters\":[\"session\"]}", Login.class, "login");
		setEnv(Constants.EnvVariable.BptRunData, "Login BC");
		assertEquals(2, rows(UnitTestBase.getAlmData()).size());

		// Runs Login for real. The report must then show a BusinessComponent level titled with the
		// BptRunData value, whose data holds the file path, the class and the method.
		assertTrue(JUnitCore.runClasses(Login.class).wasSuccessful());
		String line = JunitTest.report().split("BusinessComponent: ")[1].split("\n")[0];
		assertTrue(line, line.startsWith("Login BC |  | {") && line.contains("PathToFile=" + file.getPath())
				&& line.contains("ClassName=" + Login.class.getName()) && line.contains("MethodName=login"));
		String output = Files.readString(new File(file.getParentFile(), "OutputData.json").toPath());
		// OutputData.json lists every name in @OutputParameters, not only the requested session.
		// It holds one row, s1 and null, because Login has no Parameterized runner and runs login
		// once.
		assertTrue(output, output.contains("\"outputParameters\":[\"session\",\"error\"]") && output.contains("\"data\":[[\"s1\",null]]"));
	}

	@Test
	public void bptOutputParameterTheMethodDoesNotDeclareIsRefused() throws Exception {
		// token is asked for but is not in login's @OutputParameters.
		almRun(data + ",\"outputParameters\":[\"token\"]}", Login.class, "login");
		setEnv(Constants.EnvVariable.BptRunData, "Login BC");
		DataSourceException e = assertThrows(DataSourceException.class, UnitTestBase::getAlmData);
		assertEquals("Could not find the output parameter(s) mapped to the entity output parameter(s): 'token'. Method: 'login'.", e.getMessage());
	}
}
