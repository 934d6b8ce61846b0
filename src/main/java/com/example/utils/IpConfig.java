/*
 * Builds backend addresses by joining the base from the commission.server property, "/api/" or
 * "/web/", and a name. The property is read on every call, so a change applies to the next address
 * built.
 */
package com.example.utils;

/**
 * Addresses of the app's backend. The base address is the system property
 * "commission.server", read on each call, and defaults to this machine's loopback.
 */
public class IpConfig {
	public static final String SERVER_PROPERTY = "commission.server";

	private static String server() {
		return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8080");
	}

	/** The API address of name, such as "change_sex". */
	public static String getUri(String name) {
		return server() + "/api/" + name;
	}

	/** The web page address of name, such as "feedback". */
	public static String getUri3(String name) {
		return server() + "/web/" + name;
	}
}
