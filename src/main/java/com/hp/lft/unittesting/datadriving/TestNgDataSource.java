package com.hp.lft.unittesting.datadriving;

/**
 * The {@code TestNgDataSource} class is the data source for TestNG data driven tests
 */
public class TestNgDataSource extends DataSource {

	/**
	 * overrides getParams in order to get the parameters from the test method
	 * annotation
	 * @param className the class name
	 * @param methodName the method name
	 * @param paramsCount the count of the parameters
	 * @return the parameters
	 * @throws DataSourceException when error occurs
	 */
	@Override
	String[] getParams(String className, String methodName, int paramsCount) throws DataSourceException {
		// Besides returning the names, this caches the resolved method in Reflector for the
		// output-parameter validation that follows in getDataTable.
		return Reflector.getParameterNamesFromMethodAnnotation(className, methodName, paramsCount);
	}

}
