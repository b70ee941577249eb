// Stand-in for the LeanFT SDK configuration that the factory hands out.
package com.hp.lft.sdk;

import java.net.URISyntaxException;
import java.util.Properties;

public class ModifiableSDKConfiguration extends SDKConfiguration {

	ModifiableSDKConfiguration(Properties properties) throws URISyntaxException {
		super(properties);
	}
}
