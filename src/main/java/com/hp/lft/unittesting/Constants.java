/*
 * Holds the shared string constants: package-name and version fallbacks, the output data file
 * name, the data-source message separator, and the environment variable names read by the test
 * bases.
 */
package com.hp.lft.unittesting;

public class Constants {

	final static String DefaultPackageName = "(default package)";
	final static String VersionNotAvailable = "N/A";
	final static String OutputDataFileName = "OutputData.json";
	public final static String DataSourceExceptionMessageSeparator = ":::";

	public static class EnvVariable {
		public final static String DatasourcePath = "LEANFT_DATASOURCE_PATH";
		public final static String TestDataFields = "LEANFT_TEST_DATA_FIELDS";
		public final static String BptRunData = "LEANFT_BPT_RUN_DATA";
	}

	}
