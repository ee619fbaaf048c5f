// Replacement for the messaging app's protobuf micro runtime (not served): an immutable byte string.
package com.tencent.mobileqq.pb;

import java.util.Arrays;

public final class ByteStringMicro {
    private final byte[] bytes;

    private ByteStringMicro(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteStringMicro copyFrom(byte[] bytes) {
        return new ByteStringMicro(Arrays.copyOf(bytes, bytes.length));
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, bytes.length);
    }
}
