// Stand-in for the LeanFT report configuration factory: reads a .properties file; a key left out keeps its default.
package com.hp.lft.report;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ReportConfigurationFactory {

	public static ModifiableReportConfiguration createDefaultReportConfiguration() {
		return new ModifiableReportConfiguration(new Properties());
	}

	public static ModifiableReportConfiguration loadConfigurationFromResources(String name) throws IOException {
		return load(Thread.currentThread().getContextClassLoader().getResourceAsStream(name));
	}

	public static ModifiableReportConfiguration loadConfigurationFromExternalPropertiesFile(String path) throws IOException {
		return load(new FileInputStream(path));
	}

	private static ModifiableReportConfiguration load(InputStream stream) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = stream) {
			properties.load(in);
		}
		return new ModifiableReportConfiguration(properties);
	}
}
