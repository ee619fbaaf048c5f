// Replacement for the messaging app's protobuf micro runtime (not served): a uint64 field.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public class PBUInt64Field extends PBField<Long> {
    public PBUInt64Field(int number) {
        super(number, 0L);
    }

    @Override
    void write(CodedOutputStream out) throws IOException {
        out.writeUInt64(number, value);
    }

    @Override
    void read(CodedInputStream in) throws IOException {
        set(in.readUInt64());
    }
}
