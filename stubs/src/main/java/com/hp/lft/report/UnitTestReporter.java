// Stand-in for the LeanFT report's unit-test reporter: opens and closes levels of the shared report tree.
package com.hp.lft.report;

import com.hp.lft.report.internal.RunUnitNodeType;

import java.util.HashMap;

public class UnitTestReporter {

	public void init(ReportConfiguration configuration) throws ReportException {
		ReportNode.configuration = configuration;
	}

	public void openReportLevel(String key, RunUnitNodeType type, String title) throws ReportException {
		openReportLevel(key, type, title, "");
	}

	public void openReportLevel(String key, RunUnitNodeType type, String title, String description) throws ReportException {
		openReportLevel(key, type, title, description, new HashMap<String, Object>());
	}

	public void openReportLevel(String key, RunUnitNodeType type, String title, String description, HashMap<String, Object> data) throws ReportException {
		for (ReportNode child : ReportNode.current.children) {
			if (key.equals(child.key)) {
				ReportNode.current = child;
				return;
			}
		}
		ReportNode.current = ReportNode.add(key, type.name(), title, description, data);
	}

	public void closeCurrentReportLevel() throws ReportException {
		if (ReportNode.current != ReportNode.root) {
			ReportNode.current = ReportNode.current.parent;
		}
	}

	public void closeCurrentReportLevel(RunUnitNodeType type) throws ReportException {
		for (ReportNode node = ReportNode.current; node != ReportNode.root; node = node.parent) {
			if (node.type.equals(type.name())) {
				ReportNode.current = node.parent;
				return;
			}
		}
	}

	public void closeAllReportLevels() {
		ReportNode.current = ReportNode.root;
	}

	public void updateReportStatus(Status status) {
		if (status == Status.Failed) {
			ReportNode.fail();
		}
	}
}
