// Replacement for the messaging app's protobuf micro runtime (not served): a string field.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public class PBStringField extends PBField<String> {
    public PBStringField(int number) {
        super(number, "");
    }

    @Override
    void write(CodedOutputStream out) throws IOException {
        out.writeString(number, value);
    }

    @Override
    void read(CodedInputStream in) throws IOException {
        set(in.readString());
    }
}
