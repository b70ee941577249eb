// Stand-in for the LeanFT runtime engine launcher: starts no engine, only marks it running or stopped.
package com.hp.lft.sdk.internal;

public class ServerLauncher {

	private static boolean running;

	public static ServerLaunchResult launchIfNeeded() {
		if (running) {
			return ServerLaunchResult.ALREADY_RUNNING;
		}
		running = true;
		return ServerLaunchResult.SUCCESS;
	}

	public static void closeServer() {
		running = false;
	}
}
