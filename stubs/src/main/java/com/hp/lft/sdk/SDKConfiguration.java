// Stand-in for the LeanFT SDK configuration: keys sdk.autoLaunch and sdk.serverAddress.
package com.hp.lft.sdk;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

public class SDKConfiguration {

	private final boolean autoLaunch;
	private final URI serverAddress;

	SDKConfiguration(Properties properties) throws URISyntaxException {
		autoLaunch = Boolean.parseBoolean(properties.getProperty("sdk.autoLaunch", "true"));
		serverAddress = new URI(properties.getProperty("sdk.serverAddress", "ws://localhost:5095"));
	}

	public boolean getAutoLaunch() {
		return autoLaunch;
	}

	public URI getServerAddress() {
		return serverAddress;
	}
}
