/*
 * Converts byte arrays to and from uppercase base-36 text, and holds a MemcachedHandler that
 * subclasses reach through the protected field.
 */
package com.elvarex.common.security;

import com.elvarex.common.memcached.MemcachedHandler;

import java.math.BigInteger;
import java.util.Arrays;

public class BaseCoder {
	
	protected MemcachedHandler memcachedHandler;
	
	public static String bytesToString(byte[] bArray) {
		
		// A leading 1 keeps the number positive and preserves leading zero bytes; stringToBytes
		// drops that byte again.
		byte[] b2 = new byte[bArray.length + 1];
		b2[0] = 1;
		System.arraycopy(bArray, 0, b2, 1, bArray.length);
		return new BigInteger(b2).toString(36).toUpperCase();
	}
	
	public static byte[] stringToBytes(String hex36String) {
		
		byte[] b2 = new BigInteger(hex36String, 36).toByteArray();
		return Arrays.copyOfRange(b2, 1, b2.length);
	}
	
	public void setMemcachedHandler(MemcachedHandler memcachedHandler) {
		
		this.memcachedHandler = memcachedHandler;
	}
}
