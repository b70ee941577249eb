// Stand-in for the LeanFT report's utilities.
package com.hp.lft.report.internal;

import java.util.List;

public class ReportUtils {

	public static String join(String delimiter, List<String> list) {
		StringBuilder result = new StringBuilder();
		for (String item : list) {
			result.append(result.length() == 0 ? "" : delimiter).append(item);
		}
		return result.toString();
	}
}
