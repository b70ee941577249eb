// Stand-in for the LeanFT report tree: one tree in the JVM, of levels and events, written as indented text.
package com.hp.lft.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ReportNode {

	static final ReportNode root = new ReportNode(null, null, "", "", "", Collections.<String, Object>emptyMap());
	static ReportNode current = root;
	static ReportConfiguration configuration = ReportConfigurationFactory.createDefaultReportConfiguration();

	final ReportNode parent;
	final String key;
	final String type;
	final String title;
	final String description;
	final Map<String, Object> data;
	Status status = Status.Passed;
	final List<ReportNode> children = new ArrayList<ReportNode>();

	ReportNode(ReportNode parent, String key, String type, String title, String description, Map<String, Object> data) {
		this.parent = parent;
		this.key = key;
		this.type = type;
		this.title = title;
		this.description = description;
		this.data = data;
	}

	static ReportNode add(String key, String type, String title, String description, Map<String, Object> data) {
		ReportNode node = new ReportNode(current, key, type, title, description, data);
		current.children.add(node);
		return node;
	}

	static void fail() {
		for (ReportNode node = current; node != root; node = node.parent) {
			node.status = Status.Failed;
		}
	}

	void write(StringBuilder out, String indent) {
		for (ReportNode child : children) {
			out.append(indent).append(child.type).append(": ").append(child.title).append(" | ").append(child.description)
					.append(" | ").append(child.data).append(" | ").append(child.status).append('\n');
			child.write(out, indent + "  ");
		}
	}
}
