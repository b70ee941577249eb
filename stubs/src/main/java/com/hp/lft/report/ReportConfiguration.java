// Stand-in for the LeanFT report configuration: key reportConfig.reportFolder.
package com.hp.lft.report;

import java.util.Properties;

public class ReportConfiguration {

	private final String reportFolder;

	ReportConfiguration(Properties properties) {
		reportFolder = properties.getProperty("reportConfig.reportFolder", "RunResults");
	}

	public String getReportFolder() {
		return reportFolder;
	}
}
