// Stand-in for the LeanFT report's exception.
package com.hp.lft.report;

public class ReportException extends Exception {

	public ReportException(String message, Throwable cause) {
		super(message, cause);
	}
}
