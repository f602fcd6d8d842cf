package com.telnorix.fcrypt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.telnorix.util.IOHelper;

/** Test helper: runs a java command line, as a user runs it, in a folder. */
public class JavaProcess {
	public String output;
	public int exitCode;

	public JavaProcess(File dir, String[] args) throws Exception {
		List command = new ArrayList();
		command.add(System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "java");
		// Passes this JVM's user.home on, so the child reads the same configuration and key store
		// even when the tests set their own home.
		command.add("-Duser.home=" + System.getProperty("user.home"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(dir)
				.redirectErrorStream(true).start();
		output = IOHelper.loadString(process.getInputStream());
		exitCode = process.waitFor();
	}

	/** Runs a main of the project's classes. */
	public static JavaProcess main(File dir, String mainClass, String[] args)
			throws Exception {
		List all = new ArrayList();
		all.add("-cp");
		// The test JVM's class path, so both project and test classes are found.
		all.add(System.getProperty("java.class.path"));
		all.add(mainClass);
		all.addAll(Arrays.asList(args));
		return new JavaProcess(dir, (String[]) all.toArray(new String[0]));
	}
}
