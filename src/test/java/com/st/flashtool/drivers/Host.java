package com.st.flashtool.drivers;

import java.io.File;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * Does the host's part for the example and the tests: starts the OSGi runtime with every bundle on
 * the class path, installs the com.st.flashtool.resources bundle and sets what Eclipse's launcher
 * sets.
 */
public class Host {

	private static BundleContext context;

	public static synchronized void start() throws Exception {
		if (context == null) {
			// As eclipse.exe, the launcher sits in the folder of the native libraries. FlasherInterfaces
			// cuts its path back to the last backslash, so here that folder is named "native\".
			System.setProperty("eclipse.launcher", "target/native\\eclipse.exe");
			Framework framework = Atomos.newAtomos().newFramework(Map.of(
					"org.osgi.framework.storage", new File("target/osgi").getAbsolutePath(),
					"org.osgi.framework.storage.clean", "onFirstInit"));
			framework.start();
			context = framework.getBundleContext();
			install("com.st.flashtool.resources");
		}
	}

	/** Installs and starts the plug-in in folder form at the given path. */
	public static Bundle install(String folder) throws Exception {
		Bundle bundle = context.installBundle("reference:" + new File(folder).getAbsoluteFile().toURI());
		bundle.start();
		return bundle;
	}
}
