// Stand-in for the LeanFT SDK entry point: keeps the configuration it is given, connects to nothing.
package com.hp.lft.sdk;

public class SDK {

	private static SDKConfiguration configuration;

	public static void init(SDKConfiguration sdkConfiguration) {
		configuration = sdkConfiguration;
	}

	public static void cleanup() {
		configuration = null;
	}
}
