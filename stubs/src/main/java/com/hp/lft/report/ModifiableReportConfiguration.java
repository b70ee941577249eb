// Stand-in for the LeanFT report configuration that the factory hands out.
package com.hp.lft.report;

import java.util.Properties;

public class ModifiableReportConfiguration extends ReportConfiguration {

	ModifiableReportConfiguration(Properties properties) {
		super(properties);
	}
}
