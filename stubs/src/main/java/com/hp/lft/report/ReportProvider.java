// Stand-in for the LeanFT report generator: writes the shared report tree to runresults.txt in the report folder.
package com.hp.lft.report;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ReportProvider {

	public void generateReport() throws ReportException {
		File folder = new File(ReportNode.configuration.getReportFolder());
		StringBuilder out = new StringBuilder();
		ReportNode.root.write(out, "");
		try {
			Files.createDirectories(folder.toPath());
			Files.write(new File(folder, "runresults.txt").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ReportException("Failed writing the report", e);
		}
	}
}
