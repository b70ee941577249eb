package com.hp.lft.unittesting.datadriving;

import com.google.gson.Gson;
import com.hp.lft.unittesting.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@code DataSource} class is the base class for TestNG and JUnit data source classes
 */
public abstract class DataSource {

    /**
     * Gets test run data as configured in ALM for this test. Returns null if run data is not applicable
     *
     * @return the list of arrays of strings describing the test data
     * @throws DataSourceException when error occurs
     */
    public List<String[]> getDataTable() throws DataSourceException {
        // The path comes from the environment; outside an ALM run it is unset, and the check below
        // throws.
        String almDataSrcPath = System.getenv(Constants.EnvVariable.DatasourcePath);

        if (!isPathValid(almDataSrcPath)) {
            throw new DataSourceException(String.format("%s%s%s", "Data error", Constants.DataSourceExceptionMessageSeparator, "Data could not be found. This data source is valid only when running from ALM."));
        }

        String jsonString = readFromFile(almDataSrcPath);

        // Read JSON data
        Gson gson = new Gson();
        // Gson fills the JsonData fields by key name; any key absent from the file leaves its
        // field null.
        JsonData jsonData = gson.fromJson(jsonString, JsonData.class);
        String[][] data = jsonData.data;

        String testDataFields = System.getenv(Constants.EnvVariable.TestDataFields);

        if (isNullOrEmpty(testDataFields)) {
            // With no test-data fields configured, rows are returned in file order with no mapping
            // or validation, or null when the file has no data.
            return (data == null) ? null : Arrays.asList(data);
        }

        testDataFields = trim(testDataFields, "");

        // Both '|' and '`' act as separators. For "x|pkg.MyTest`run" the parts are ["x",
        // "pkg.MyTest", "run"], so index 1 is the class and 2 the method; fewer than three parts
        // throws ArrayIndexOutOfBoundsException.
        String[] testDataFieldValues = testDataFields.replace("|", "`").split("`");
        String className = testDataFieldValues[1];
        String methodName = testDataFieldValues[2];
        String[] parameterNames = null;    // Parameters as configured in test method annotations OR in ctor([ALM ""] annotations)

        String[] dataParams = jsonData.parameters;
        if ((dataParams != null) && (dataParams.length > 0)) {
            // Must run before validateOutputParameters: for TestNG, getParams also caches the
            // resolved test method that the output check reuses.
            parameterNames = getParams(className, methodName, dataParams.length);

            // Here we ensure that all parameters mapped to entity input parameters are valid
            // and exist in test method declaration:
            validateInputParameters(className, methodName, parameterNames, dataParams);
        }

        String bptRunData = System.getenv(Constants.EnvVariable.BptRunData);
        // Output parameters are checked only when BPT run data is present.
        if (!isNullOrEmpty(bptRunData)) {
            // Here we ensure that all parameters mapped to entity output parameters 'persistence' annotations are valid
            String[] outputParameters = jsonData.outputParameters;
            if ((outputParameters != null) && (outputParameters.length > 0)) {
                validateOutputParameters(className, methodName, outputParameters);
            }
        }

        // Null when the file maps no input parameters (missing or empty list), even if it has data
        // rows, and also when it has no data.
        if ((parameterNames != null) && (data != null)) {
            return applyMapping(parameterNames, dataParams, data);
        }

        return null;
    }

    /**
     * Fails if any name the test code expects is not among the data parameters; extra data
     * parameters are allowed. All missing names go into one message, e.g. 'a','b'.
     */
    private static void validateInputParameters(String className, String methodName, String[] parameterNames, String[] dataParams) throws DataSourceException {
        List<String> dataParamsList = Arrays.asList(dataParams);

        String absents = "";
        for (String codeInputParam : parameterNames) {
            if (!dataParamsList.contains(codeInputParam)) {
                absents += ((absents.isEmpty()) ? "" : ",") + "'" + codeInputParam + "'";
            }
        }

        if (absents.isEmpty()) {
            // Validation result is OK
            return;
        }

        String message = String.format("Could not find data input parameter(s) mapped to parameter(s): %s in test class: '%s', test method: '%s'.",
                absents, className, methodName);

        throw new DataSourceException(className, methodName + "[]", message);
    }

    /**
     * Reorders and narrows each row to the order of parameterNames. Example: parameterNames [b, a]
     * and dataParams [a, b, c] give indexMap {0→1, 1→0}, so row [x, y, z] becomes [y, x]. With
     * duplicate data parameter names, the first column wins.
     */
    private static List<String[]> applyMapping(String[] parameterNames, String[] dataParams, String[][] data) throws DataSourceException {
        Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
        boolean directMapping = true;
        List<String> dataParamsList = Arrays.asList(dataParams);

        for (int parameterNamesIndex = 0; parameterNamesIndex < parameterNames.length; parameterNamesIndex++) {
            int dataParamIndex = dataParamsList.indexOf(parameterNames[parameterNamesIndex]);

            if (dataParamIndex < 0) {
                String message = String.format("Could not find data column for parameter '%s'.", parameterNames[parameterNamesIndex]);
                throw new DataSourceException(message);
            }

            indexMap.put(parameterNamesIndex, dataParamIndex);

            if (parameterNamesIndex != dataParamIndex) directMapping = false;
        }

        // Here we handle cases when no mapping is needed:
        if (directMapping && (parameterNames.length == dataParams.length)) {
            // The rows are passed through as they are, not copied.
            return Arrays.asList(data);
        }

        // Mapping is needed when parameters mapped to data entity parameters
        // in order different from that ones actually used in code or in case count of parameters
        // used in code is less than count of all data entity parameters mapped in ALM.
        List<String[]> resultData = new ArrayList<String[]>();
        for (String[] sourceRow : data) {
            List<String> convertedRow = new ArrayList<String>();
            for (int parameterNamesIndex = 0; parameterNamesIndex < parameterNames.length; parameterNamesIndex++) {
                // Each source row must have a column at every mapped index, otherwise
                // ArrayIndexOutOfBoundsException is thrown.
                String val = sourceRow[indexMap.get(parameterNamesIndex)];
                convertedRow.add(val);
            }
            String[] rowArray = convertedRow.toArray(new String[convertedRow.size()]);

            resultData.add(rowArray);
        }

        return resultData;
    }

    /**
     * Every entity output parameter must be named in the method's OutputParameters annotation;
     * when the method has none, all of them are reported as missing.
     */
    private static void validateOutputParameters(String className, String methodName, String[] entityOutputParameters) throws DataSourceException {
        if (entityOutputParameters == null || entityOutputParameters.length == 0) return;

        String[] classOutputParameters = Reflector.getExistingOutputParameterNames(className, methodName);
        List<String> classOutputParametersList = (classOutputParameters == null)
                ? Collections.<String>emptyList()
                : Arrays.asList(classOutputParameters);

        String absents = "";
        for (String entityOutputParameter : entityOutputParameters) {
            if (!classOutputParametersList.contains(entityOutputParameter)) {
                absents += ((absents.isEmpty()) ? "" : ",") + "'" + entityOutputParameter + "'";
            }
        }

        if (absents.isEmpty()) return; // Validation result is OK

        String message = String.format("Could not find the output parameter(s) mapped to the entity output parameter(s): %s. Method: '%s'.", absents, methodName);

        throw new DataSourceException(className, methodName + "[]", message);
    }

    /**
     * Gets the parameters names as mapped to the test
     * @param className the name of the test class
     * @param methodName the name of the test method
     * @param paramsCount the count of the data parameters
     * @return the parameter names
     * @throws DataSourceException when error occurs
     */
    abstract String[] getParams(String className, String methodName, int paramsCount) throws DataSourceException;

    /**
     * A line separator is appended after every line, including the last.
     */
    private static String readFromFile(String filePath) throws DataSourceException {
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {

            StringBuilder sb = new StringBuilder();

            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append(System.lineSeparator());
                line = br.readLine();
            }

            return sb.toString();
        } catch (IOException ex) {
            throw new DataSourceException(String.format("Error reading from file '%s'", filePath));
        }
    }

    /**
     * Only checks that the path is non-empty and can be canonicalized; existence is not checked,
     * so a missing file surfaces as a read error in readFromFile.
     */
    private static boolean isPathValid(String path) {
        if (isNullOrEmpty(path)) {
            return false;
        }

        File file = new File(path);
        String fullPath;

        try {
            fullPath = file.getCanonicalPath();
        } catch (IOException e) {
            return false;
        }

        if (isNullOrEmpty(fullPath)) return false;

        return true;
    }

    private static boolean isNullOrEmpty(String str) {
        return ((str == null) || str.isEmpty());
    }

    /**
     * Strips surrounding whitespace, then trimStr from each end, repeating until nothing changes.
     * Example: trim(" --x-- ", "-") gives "x".
     */
    private static String trim(String source, String trimStr) {
        String result = source.trim();

        if (result.startsWith(trimStr)) {
            result = result.substring(trimStr.length());
        }

        if (result.endsWith(trimStr)) {
            result = result.substring(0, result.length() - trimStr.length());
        }

        if (!result.equals(source)) {
            result = trim(result, trimStr);
        }
        return result;
    }

    /**
     * Gets the data of the output parameters for the method of the specified test
     *
     * @param testClass  the testClass object
     * @param methodName the name of the method
     * @return the key-value pairs of the output parameters
     * @throws DataSourceException when error occurs
     */
    public static Map<String, String> getOutputParametersData(Object testClass, String methodName) throws DataSourceException {
        // Returns null when the method has no OutputParameters annotation.
        return Reflector.getOutputParametersData(testClass, methodName);
    }


    /**
     * Saves output data of a test run as JSON to a file.
     *
     * @param data       A name/value map of test parameters, where Key: parameter name, Value: parameter value
     * @param folderPath Path to the folder that will receive and store the output data of a test run. For example: C:\data
     * @param fileName   The name of the file within the folder
     * @return Full path to the file that stores output parameters data
     * @throws DataSourceException when error occurs
     */
    public static String save(Map<String, Object> data, String folderPath, String fileName) throws DataSourceException {
        // Creates the folder if needed and overwrites an existing file of the same name.
        return DataStorage.save(data, folderPath, fileName);
    }
}
