// Stand-in for the LeanFT report's event reporter: adds events to the shared report tree.
package com.hp.lft.report;

import java.util.Collections;

public class Reporter {

	public static void reportEvent(String name, String description, Status status) {
		ReportNode.add(null, "Event", name, description, Collections.<String, Object>emptyMap()).status = status;
		if (status == Status.Failed) {
			ReportNode.fail();
		}
	}
}
