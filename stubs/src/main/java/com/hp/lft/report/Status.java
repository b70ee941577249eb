// Stand-in for the LeanFT report's statuses.
package com.hp.lft.report;

public enum Status {
	Passed, Failed
}
