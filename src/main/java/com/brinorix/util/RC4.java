package com.brinorix.util;

/**
 * STAND-IN, NOT A DECODER. The vendor's RC4 routine is left out on purpose: the strings it would
 * decode are hidden storage credentials. decry_RC4 returns data unchanged and decrypts nothing.
 */
public class RC4 {

	public static String decry_RC4(String data, String key) {
		return data;
	}
}
