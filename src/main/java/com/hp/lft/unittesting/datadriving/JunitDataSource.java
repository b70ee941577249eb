package com.hp.lft.unittesting.datadriving;

import java.util.ArrayList;

/**
 * The {@code JunitDataSource} class is the data source for JUnit data driven tests
 */
public class JunitDataSource extends DataSource {

	/**
	 * overrides getParams in order to get the parameters from public fields or public ctor
	 * @param className the class name
	 * @param methodName the method name
	 * @param paramsCount the count of parameters
	 * @return the parameters
	 * @throws DataSourceException when error occurs
	 */
	@Override
	String[] getParams(String className, String methodName, int paramsCount) throws DataSourceException {

		ArrayList<String> parameterList;
		String ctorParamAnnotationsErrorMessage =
				"Each parameter of public constructor of data-driven test class must have the '@ALM(parameter = \"<test_parameter_name>\")' annotation";

		try {
			// try to get test parameters from fields:
			parameterList = Reflector.getParametersFromPublicFields(className);

			// Public fields annotated with Parameterized.Parameter take precedence; the
			// constructor is consulted only when there are none.
			if (parameterList.isEmpty()) {
				try {
					// A count mismatch and a missing or empty @ALM name both end up as the message
					// above.
					parameterList = Reflector.getParametersFromPublicConstructor(className, paramsCount);
				} catch (InvalidCtorParamAnnotationsCountException e) {
					throw new DataSourceException(ctorParamAnnotationsErrorMessage);
				}
			}

			return parameterList.toArray(new String[parameterList.size()]);
		} catch (ClassNotFoundException e) {
			String classNotFoundErrorMessage = String.format("Test class %s could not be found", className);
			throw new DataSourceException(classNotFoundErrorMessage);
		}
	}
}
