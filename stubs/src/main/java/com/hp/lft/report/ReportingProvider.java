// Stand-in for the LeanFT report's provider: every reporter it hands out shares the one report tree.
package com.hp.lft.report;

import java.io.IOException;

public class ReportingProvider {

	public ReportProvider getReporter() {
		return new ReportProvider();
	}

	public UnitTestReporter getUnitTestReporter4InternalUse() {
		return new UnitTestReporter();
	}

	public ReportConfiguration createDefaultReportConfiguration() {
		return ReportConfigurationFactory.createDefaultReportConfiguration();
	}

	public ReportConfiguration loadCustomReportConfigurationFromResources(String name) throws IOException {
		return ReportConfigurationFactory.loadConfigurationFromResources(name);
	}

	public ReportConfiguration loadCustomReportConfigurationFromExternalPropertiesFile(String path) throws IOException {
		return ReportConfigurationFactory.loadConfigurationFromExternalPropertiesFile(path);
	}
}
