// Replacement for the messaging app's protobuf micro runtime (not served): a message field with
// its field number, written only once set.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public abstract class PBField<T> {
    final int number;
    T value;
    boolean has;

    PBField(int number, T initial) {
        this.number = number;
        this.value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        this.has = true;
    }

    public boolean has() {
        return has;
    }

    abstract void write(CodedOutputStream out) throws IOException;

    abstract void read(CodedInputStream in) throws IOException;

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
