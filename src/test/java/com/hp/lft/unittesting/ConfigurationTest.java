/*
 * Checks where UnitTestBase reads its configuration. The file named by the lftConfigFile system
 * property comes first, then a leanft.properties resource on the context class loader, then
 * defaults, and every getter call reads the source afresh. It also checks that class setup leaves
 * a local engine running and class teardown closes it. The property and the class loader are
 * changed step by step and restored in finally.
 */
package com.hp.lft.unittesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.lft.sdk.internal.ServerLaunchResult;
import com.hp.lft.sdk.internal.ServerLauncher;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

public class ConfigurationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Concrete base for calling the configuration getters and class-level methods directly,
	 * outside any test runner.
	 */
	UnitTestBase base = new UnitTestBase() {
		@Override
		protected String getClassName() {
			return ConfigurationTest.class.getName();
		}

		@Override
		protected String getTestName() {
			return null;
		}
	};

	@Test
	public void fileThenResourceThenDefaultsAndALocalEngineIsLaunchedAndClosed() throws Exception {
		File resources = folder.newFolder();
		Files.writeString(new File(resources, "leanft.properties").toPath(),
				"sdk.serverAddress=ws://lft.example:5095\nreportConfig.reportFolder=fromResource\n");
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		String file = System.getProperty("lftConfigFile");
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { resources.toURI().toURL() }, loader));
		try {
			// With lftConfigFile set, its file wins over the resource, which would give the folder
			// fromResource.
			assertFalse(base.getSDKConfiguration().getAutoLaunch());
			assertEquals("target/RunResults", base.getReportConfiguration().getReportFolder());

			System.clearProperty("lftConfigFile");
			// Without the property the resource is read; it has no sdk.autoLaunch, so the default
			// true applies.
			assertTrue(base.getSDKConfiguration().getAutoLaunch());
			assertEquals("ws://lft.example:5095", base.getSDKConfiguration().getServerAddress().toString());
			assertEquals("fromResource", base.getReportConfiguration().getReportFolder());

			Thread.currentThread().setContextClassLoader(loader);
			assertEquals("ws://localhost:5095", base.getSDKConfiguration().getServerAddress().toString());
			assertEquals("RunResults", base.getReportConfiguration().getReportFolder());
			base.classSetup();
			// ALREADY_RUNNING shows that classSetup left an engine running, and SUCCESS after
			// classTearDown shows it was closed. That second launch is the one closeServer in
			// finally stops.
			assertEquals(ServerLaunchResult.ALREADY_RUNNING, ServerLauncher.launchIfNeeded());
			base.classTearDown();
			assertEquals(ServerLaunchResult.SUCCESS, ServerLauncher.launchIfNeeded());
		} finally {
			ServerLauncher.closeServer();
			Thread.currentThread().setContextClassLoader(loader);
			System.setProperty("lftConfigFile", file);
		}
	}
}
