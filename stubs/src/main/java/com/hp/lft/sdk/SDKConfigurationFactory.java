// Stand-in for the LeanFT SDK configuration factory: reads a .properties file; a key left out keeps its default.
package com.hp.lft.sdk;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Properties;

public class SDKConfigurationFactory {

	public static ModifiableSDKConfiguration createDefaultSDKConfiguration() throws URISyntaxException {
		return new ModifiableSDKConfiguration(new Properties());
	}

	public static ModifiableSDKConfiguration loadConfigurationFromResources(String name) throws IOException, URISyntaxException {
		return load(Thread.currentThread().getContextClassLoader().getResourceAsStream(name));
	}

	public static ModifiableSDKConfiguration loadConfigurationFromExternalPropertiesFile(String path) throws IOException, URISyntaxException {
		return load(new FileInputStream(path));
	}

	private static ModifiableSDKConfiguration load(InputStream stream) throws IOException, URISyntaxException {
		Properties properties = new Properties();
		try (InputStream in = stream) {
			properties.load(in);
		}
		return new ModifiableSDKConfiguration(properties);
	}
}
