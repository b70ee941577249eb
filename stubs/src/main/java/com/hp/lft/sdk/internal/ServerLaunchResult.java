// Stand-in for the LeanFT runtime engine's launch results.
package com.hp.lft.sdk.internal;

public enum ServerLaunchResult {
	SUCCESS, ALREADY_RUNNING, FAILED, FAILED_CONFLICTING_PROCESS_RUNNING
}
