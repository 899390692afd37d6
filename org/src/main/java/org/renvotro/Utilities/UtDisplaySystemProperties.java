/*
 * Prints every system property of the running JVM to standard output.
 */
package org.renvotro.Utilities;

public class UtDisplaySystemProperties {
	public static void main(String[] argv) throws Exception {
		System.getProperties().list(System.out);
	}
}
