package com.tencent.slugsdk.util;

/** A failure inside the SDK's own request handling. */
public class SlugException extends Exception {
}
