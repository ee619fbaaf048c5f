/*
 * A mutable holder that download fills with the reply bytes, or with null.
 */
package com.tencent.box.trackLite.http;

/** Holds the bytes a download fills in. */
public class ByteArrayWrap {
	public byte[] data;
}
