/*
 * Provides the base for test classes using the LeanFT SDK and its run report, with JUnit-based
 * data loading by default. classSetup initializes the SDK and reporter and opens Package and Class
 * levels, and testSetup lets the shared TestHandler group parameterized runs into ClassCase levels
 * before opening the Test or business-component level. testTearDown writes output parameters for
 * business-component runs and closes the case and test levels, and classTearDown cleans up the SDK
 * and closes every level. SDK and report configuration come from the lftConfigFile system
 * property, then a leanft.properties resource, then defaults. The reporters and TestHandler are
 * static and shared by all instances, while needToKillServer links each instance's initSDK to its
 * clearSDK.
 */
package com.hp.lft.unittesting;

import com.hp.lft.report.ModifiableReportConfiguration;
import com.hp.lft.report.ReportConfiguration;
import com.hp.lft.report.ReportConfigurationFactory;
import com.hp.lft.report.ReportException;
import com.hp.lft.report.ReportProvider;
import com.hp.lft.report.Reporter;
import com.hp.lft.report.ReportingProvider;
import com.hp.lft.report.Status;
import com.hp.lft.report.UnitTestReporter;
import com.hp.lft.report.internal.RunUnitNodeType;
import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.ModifiableSDKConfiguration;
import com.hp.lft.sdk.SDK;
import com.hp.lft.sdk.SDKConfiguration;
import com.hp.lft.sdk.SDKConfigurationFactory;
import com.hp.lft.sdk.internal.ServerLaunchResult;
import com.hp.lft.sdk.internal.ServerLauncher;
import com.hp.lft.unittesting.datadriving.DataSource;
import com.hp.lft.unittesting.datadriving.DataSourceException;
import com.hp.lft.unittesting.datadriving.JunitDataSource;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UnitTestBase {

	/**
	 * The report objects are static and shared by every instance and subclass; internalReporter
	 * drives the report-level tree.
	 */
	private static ReportingProvider reportingProvider = new ReportingProvider();
	private static ReportProvider reporter = reportingProvider.getReporter();
	private static UnitTestReporter internalReporter = reportingProvider.getUnitTestReporter4InternalUse();
	
	/**
	 * Static, so case tracking spans all instances; classSetup replaces it so that each class
	 * starts with fresh state.
	 */
	static TestHandler testHandler = new TestHandler();
	/**
	 * True only when this instance's initSDK launched the engine, so clearSDK stops only a server
	 * it started.
	 */
	private boolean needToKillServer;

	/**
	 * Returns the reporter object
	 * @return The reporter
	 */
	protected static ReportProvider getReporter()
	{
		return reporter;
	}
	
	protected void classSetup() throws Exception {
		testHandler = new TestHandler();
		init();
		// A report-level failure is swallowed so that class setup still succeeds.
		try {startReportLevels();} catch (ReportException e) {};		
	}

	protected void classTearDown() {
		clearSDK();
		closeReportLevels();
	}

	// ---------------------------------Tests Setups & Tear Downs----------------------------------------------------------
	protected void testSetup(){
		testSetup(getFrameworkTestName(false));		
	}
	
	void testSetup(String testName) {
		// Case grouping must run first so the ClassCase level encloses the Test level opened next.
		testHandler.handleTestCases(this);
		openTestLevels(testName,testName);
	}
   
	void openTestLevels(String key, String testName) {
		// For BC
		String bptName = System.getenv(Constants.EnvVariable.BptRunData);
		// A non-empty business-process run variable switches to business-component levels instead
		// of a Test level.
		if (bptName != null && !bptName.isEmpty()) {
			openBcTestLevels(key, testName, bptName);
		}

		// For regular cases 
		else {
			openReportLevel(key, RunUnitNodeType.Test, testName);
		}
	}
	
	void openBcTestLevels(String key, String testName, String bptName)
	{
		String testDataFields = System.getenv(Constants.EnvVariable.TestDataFields);
		if (isNullOrEmpty(testDataFields))
		{
		openReportLevel(bptName,RunUnitNodeType.BusinessComponent, bptName);
		}
		else
		{
		// Both '|' and '`' act as separators. For example, "p|C`m" gives path "p", class "C" and
		// method "m"; at least three fields are needed.
		String[] testDataFieldValues = testDataFields.replace("|", "`").split("`");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("PathToFile", testDataFieldValues[0]);
		data.put("ClassName", testDataFieldValues[1]);
		data.put("MethodName", testDataFieldValues[2]);
		openReportLevel(bptName,RunUnitNodeType.BusinessComponent, bptName,"" , data);
		}
		// Bracketed names also get a TestCase level beneath the component.
		if (testName.contains("["))
			openReportLevel(key, RunUnitNodeType.TestCase,
					testName);
	}

	protected void testTearDown() throws DataSourceException {
		//if the test was run via BC then send the output parameters to the BC
		saveOutputData();
		String testName = getFrameworkTestName(false);
		// The case level is closed first because closeCurrentReportLevel() closes the innermost
		// level; then the Test level is closed by type.
		if (testName.contains("["))		
			closeCurrentReportLevel();
		
		closeCurrentReportLevel(RunUnitNodeType.Test);
	}

	/**
	 * The open and close wrappers swallow ReportException so that reporting problems never fail a
	 * test.
	 */
	void openReportLevel(String key, RunUnitNodeType nodeType, String title) {
		try {
			internalReporter.openReportLevel(key, nodeType, title);
		} catch (ReportException e) {
		}
	}
	
	void openReportLevel(String key, RunUnitNodeType nodeType, String title, String description) {
	 	try {
			internalReporter.openReportLevel(key, nodeType, title,description);
		} catch (ReportException e) {
		}
	}
	
	void openReportLevel(String key, RunUnitNodeType nodeType, String title, String description, HashMap<String,Object> data) {
		try {
			internalReporter.openReportLevel(key, nodeType,title,description,data);
		} catch (ReportException e) {
		}
	}

	private void closeCurrentReportLevel(RunUnitNodeType nodeType) {
		try {
			internalReporter.closeCurrentReportLevel(nodeType);
		} catch (ReportException e) {
		}
	}

	private void closeCurrentReportLevel() {
		try {
			internalReporter.closeCurrentReportLevel();
		} catch (ReportException e) {
		}
	}

	void closeReportLevels() {
		// Not wrapped, unlike the other report calls, so failures propagate to the caller.
		internalReporter.closeAllReportLevels();
	}

	void init() throws Exception {
		initSDK();
		initReporter();
	}

	void initSDK() throws Exception {
		SDKConfiguration sdkConfiguration = getSDKConfiguration();
		// Auto-launch is attempted only for a local server address; remote servers are never
		// launched or killed.
		if (sdkConfiguration.getAutoLaunch()
				&& isLocalAddress(sdkConfiguration.getServerAddress())) {
			ServerLaunchResult launchRes = ServerLauncher.launchIfNeeded();
			needToKillServer = (launchRes == ServerLaunchResult.SUCCESS);
			if (launchRes == ServerLaunchResult.FAILED_CONFLICTING_PROCESS_RUNNING) {
				throw new GeneralLeanFtException(
						"Failed launching the runtime engine. An instance of UFT or Sprinter is already running.");
			} else if (launchRes == ServerLaunchResult.FAILED) {
				throw new GeneralLeanFtException(
						"Failed launching the runtime engine");
			} else if (launchRes == ServerLaunchResult.SUCCESS) {
				// After a fresh launch, waits 10 seconds before SDK.init. Other launch results go
				// straight to init with needToKillServer false.
				Thread.sleep(10000);
			}
		} else {
			needToKillServer = false;
		}

		SDK.init(sdkConfiguration);
	}

	protected ModifiableSDKConfiguration getSDKConfiguration()
			throws URISyntaxException, IOException {

		// Precedence: an explicit file path, then a classpath leanft.properties resource, then
		// defaults. getReportConfiguration follows the same order.
		String propertiesFileArgument = System.getProperty("lftConfigFile");
		if (propertiesFileArgument != null) {
			return SDKConfigurationFactory
					.loadConfigurationFromExternalPropertiesFile(propertiesFileArgument);
		}

		if (Thread.currentThread().getContextClassLoader()
				.getResource("leanft.properties") != null) {
			return SDKConfigurationFactory
					.loadConfigurationFromResources("leanft.properties");
		}

		return SDKConfigurationFactory.createDefaultSDKConfiguration();
	}

	protected ModifiableReportConfiguration getReportConfiguration()
			throws URISyntaxException, IOException {

		String propertiesFileArgument = System.getProperty("lftConfigFile");
		if (propertiesFileArgument != null) {
			return ReportConfigurationFactory
					.loadConfigurationFromExternalPropertiesFile(propertiesFileArgument);
		}

		if (Thread.currentThread().getContextClassLoader()
				.getResource("leanft.properties") != null) {
			return ReportConfigurationFactory
					.loadConfigurationFromResources("leanft.properties");
		}

		return ReportConfigurationFactory.createDefaultReportConfiguration();
	}

	protected static Iterable<String[]> getAlmData() throws Exception {
		try {
			// On success the rows are returned unchanged; on failure the error is reported to the
			// run report and then rethrown.
			DataSource ds = new JunitDataSource();
			return ds.getDataTable();
		} catch (DataSourceException ex) {
			UnitTestBase instance = new UnitTestBase() {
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

	void reportDataSourceException(DataSourceException ex) throws Exception {
		// init() is polymorphic: here it starts the SDK and reporter, while the TestNG override
		// starts only the reporter.
		init();
		String message = ex.getMessage();
		String errorTitle = "Parameter mismatch";
		// The message is split at most once. For example, "Bad column:::X missing" gives title
		// "Bad column" and message "X missing"; without the separator the title stays "Parameter
		// mismatch".
		if (message.contains(Constants.DataSourceExceptionMessageSeparator)) {
			String[] parts = message.split(
					Constants.DataSourceExceptionMessageSeparator, 2);
			errorTitle = parts[0];
			message = parts[1];
		}
		String methodName = ex.getMethodName();
		if (!isNullOrEmpty(methodName)) {
			// Opens a test level when the method is known, so the failed event attaches to that
			// test rather than to the class.
			testSetup(methodName);
		}
		Reporter.reportEvent(errorTitle, message, Status.Failed);
		classTearDown();
		// Tears down and writes the report immediately, because the test itself will not run.
		reporter.generateReport();
	}

	private boolean isLocalAddress(URI uri) {
		if (uri == null) {
			return false;
		}

		String hostname = uri.getHost();
		if (isNullOrEmpty(hostname)) {
			return false;
		}
		return hostname.equals("127.0.0.1")
				|| hostname.toLowerCase().equals("localhost");
	}

	void clearSDK() {
		SDK.cleanup();
		if (needToKillServer) {
			ServerLauncher.closeServer();
		}
	}

	void initReporter() throws ReportException, URISyntaxException,
			IOException {
		ReportConfiguration reportConfiguration = getReportConfiguration();
		internalReporter.init(reportConfiguration);
	}

	private void saveOutputData() throws DataSourceException {
		//if bptName is null or empty then the test was not run through a BC - in this case there are no output parameters to return
		String bptRunData = System.getenv(Constants.EnvVariable.BptRunData);
		if(isNullOrEmpty(bptRunData)) return;

		// Output parameters are looked up under the test name with its bracketed case part
		// removed.
		String testName = getFrameworkTestName(true);
		Map<String, String> outputParameters = DataSource.getOutputParametersData(this, testName);
		//no output parameters: nothing to report
		if(outputParameters == null || outputParameters.isEmpty()) return;

		String datasourcePath = System.getenv(Constants.EnvVariable.DatasourcePath);
		if (isNullOrEmpty(datasourcePath)) {
			String message = "Unable to write output parameters: data source path is empty";
			throw new DataSourceException(message);
		}
		//we should send the parent folder to send data:
		String dataFolderPath = getParentDirectoryPath(datasourcePath);
		List <String> parameterNames = new ArrayList<String>();
		List <String> parameterValues = new ArrayList<String>();
		// Names and values come from one pass over the entries, so the same index pairs each name
		// with its value.
		for (Map.Entry <String,String> entry: outputParameters.entrySet()){
			parameterNames.add(entry.getKey());
			parameterValues.add(entry.getValue());
		}
		// The map is known to be non-empty here, so toArray returns an array sized to the list.
		String[] parameters = parameterNames.toArray(new String[1]);
		String[] values = parameterValues.toArray(new String[1]);
		// Output is a single data row, stored under "data" next to the "outputParameters" header
		// names.
		String[][] rows = { values };
		Map<String, Object> data = new HashMap<>();
		data.put("outputParameters", parameters);
		data.put("data", rows);
		DataSource.save(data, dataFolderPath, Constants.OutputDataFileName);
	}

	protected static ReportConfiguration getDefaultReportConfiguration()
	{
		return reportingProvider.createDefaultReportConfiguration();
	}
	
	protected static ReportConfiguration getReportConfigurationFromResourcesPropertiesFile(String propertiesFileName) throws IOException
	{
		return reportingProvider.loadCustomReportConfigurationFromResources(propertiesFileName);
	}
	
	protected static ReportConfiguration getReportConfigurationFromExternalPropertiesFile(String propertiesFilePath) throws IOException
	{
		return reportingProvider.loadCustomReportConfigurationFromExternalPropertiesFile(propertiesFilePath);
	}
	
	void startReportLevels() throws ReportException {
		startReportLevels("");
	}

	/**
	 * Keys build up from the prefix. With an empty prefix, package "a.b" and class "a.b.T" give
	 * keys "a.b" and "a.b-a.b.T".
	 */
	void startReportLevels(String keyName) throws ReportException {
		String packageName = getPackageName();
		keyName = keyName + packageName;
		String packageVersion = getPackageVersion();
		openReportLevel(keyName, RunUnitNodeType.Package, packageName,
				"Version: " + packageVersion);

		String className = getCurrentClassName();
		keyName = keyName + "-" + className;
		openReportLevel(keyName, RunUnitNodeType.Class, className);
	}

	private String getPackageName() {
		String pkgName = "";
		try {
			// If the class cannot be loaded, the name stays empty; a class with no package reports
			// "(default package)".
			Class<?> testClass = Class.forName(getClassName());
			Package pkg = testClass.getPackage();
			pkgName = (pkg == null) ? Constants.DefaultPackageName : pkg
					.getName();

		} catch (ClassNotFoundException ex) {
			// Ignore
		}

		return pkgName;
	}

	private String getPackageVersion() {

		String version = Constants.VersionNotAvailable;
		try {
			Class<?> testClass = Class.forName(getClassName());
			Package pkg = testClass.getPackage();
			if (pkg != null) {
				version = pkg.getImplementationVersion();
				if (version == null) {
					version = Constants.VersionNotAvailable;
				}
			}
		} catch (ClassNotFoundException ex) {
			// Ignore
		}
		return version;
	}

	private String getCurrentClassName() {
		return getClassName();
	}

	abstract protected String getClassName();

	abstract protected String getTestName();

	protected String getFrameworkClassName() {
		return getFrameworkClassName(false);
	}

	protected String getFrameworkClassName(boolean removeCaseChars) {
		String frameworkClassName = getClassName();
		// A null or empty class name falls back to "[Undefined]"; getFrameworkTestName does the
		// same for tests.
		if (isNullOrEmpty(frameworkClassName)) {
			frameworkClassName = getAlternativeClassName();
		}

		if (removeCaseChars) {
			frameworkClassName = removeCaseCharacters(frameworkClassName);
		}
		return frameworkClassName;
	}

	protected String getFrameworkTestName() {
		return getFrameworkTestName(false);
	}
	


	protected String getFrameworkTestName(boolean removeCaseChars) {

		String frameworkTestName = getTestName();
		if (isNullOrEmpty(frameworkTestName)) {
			frameworkTestName = getAlternativeTestName();
		}

		if (removeCaseChars) {
			frameworkTestName = removeCaseCharacters(frameworkTestName);
		}

		return frameworkTestName;
	}

	protected String getAlternativeTestName() {
		return "[Undefined]";
	}

	protected String getAlternativeClassName() {
		return "[Undefined]";
	}

	protected void setStatus(Status status) {
		// Only Failed is forwarded; any other status leaves the report status unchanged.
		if (status == Status.Failed) {
			internalReporter.updateReportStatus(status);
		}
	}

	static String removeCaseCharacters(String value) {
		if (isNullOrEmpty(value)) {
			return value;
		}
		int charIndex = value.indexOf('[');
		if (charIndex != -1) {
			// Greedily removes everything from the first '[' to the last ']' and then trims, so
			// "login [a, b]" becomes "login". Without a closing ']', the regex does not match and
			// the value comes back unchanged.
			return value.replaceAll("\\[.*\\]", "").trim();
		}
		return value;
	}

	static boolean isNullOrEmpty(String str) {
		return (str == null || str.isEmpty());
	}
	
	private static String getParentDirectoryPath(String filePath){
        File file = new File(filePath);
        String result = file.getParent();
        if (isNullOrEmpty(result)) {
            // A bare file name such as "data.json" has no parent, so the parent is taken from its
            // absolute form, which is the working directory.
            result = file.getAbsoluteFile().getParent();
        }
        return result;
	}
	
	/**
	 * Groups parameterized runs into ClassCase report levels. The first bracketed test's short
	 * name marks the start of each iteration. For example, for a[1], b[1], a[2]: a[1] opens
	 * ClassCase key class+"0", b[1] adds nothing, and a[2] closes that level and opens class+"1".
	 */
	static class TestHandler{
		private boolean hasCases;
		private boolean isTestCase; 
		private String firstTestName;
		private int iterationNumber;
				
		public TestHandler(){
			hasCases = false;
			isTestCase = false;
			firstTestName = null;
			iterationNumber = 0;
		}
		
		public void handleTestCases(UnitTestBase testClass)
		{
			String testName = testClass.getFrameworkTestName(false);     //WithCaseCharacters
			// handle test cases by adding some nodes:
			if (testName.contains("["))
			{
				String className = testClass.getCurrentClassName();
				
				hasCases = true;
				isTestCase = true;
				String shortTestName = testClass.getFrameworkTestName(true);
				String caseName = getCaseName(testName);
				if (firstTestName == null)
				{
					firstTestName = shortTestName;
					testClass.openReportLevel(className + iterationNumber,RunUnitNodeType.ClassCase, caseName);
				}
				else if (shortTestName.equals(firstTestName))
				{
					iterationNumber++;
					testClass.closeCurrentReportLevel(RunUnitNodeType.ClassCase);
					testClass.openReportLevel(className + iterationNumber,RunUnitNodeType.ClassCase, caseName);
				}
			}
			else if (hasCases && isTestCase)
			{
				isTestCase = false;
				testClass.closeCurrentReportLevel(RunUnitNodeType.ClassCase);
			}	
		}
		
		private String getCaseName(String name)
		{
			int beginIndex = name.indexOf("[");
			int closeIndex = name.lastIndexOf("]");
			// Takes the text from the first '[' through the last ']' inclusive, or to the end if
			// no ']' follows. For example, "m[1, x]" gives "[1, x]".
			int endIndex = closeIndex > beginIndex? closeIndex + 1:name.length();
			return name.substring(beginIndex, endIndex);
		}

	}
}
