// Replacement for the messaging app's protobuf micro runtime (not served): a message is its
// PBField members; protobuf-java reads and writes the wire format.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class MessageMicro<T extends MessageMicro<T>> {
    private List<PBField<?>> fields() {
        List<PBField<?>> out = new ArrayList<>();
        for (Field f : getClass().getDeclaredFields()) {
            if (!PBField.class.isAssignableFrom(f.getType())) continue;
            try {
                f.setAccessible(true);
                out.add((PBField<?>) f.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T mergeFrom(byte[] data) throws InvalidProtocolBufferException {
        CodedInputStream in = CodedInputStream.newInstance(data);
        List<PBField<?>> fields = fields();
        try {
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                PBField<?> target = null;
                for (PBField<?> f : fields) {
                    if (f.number == WireFormat.getTagFieldNumber(tag)) target = f;
                }
                if (target != null) target.read(in);
                else in.skipField(tag);
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e);
        }
        return (T) this;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        try {
            for (PBField<?> f : fields()) {
                if (f.has) f.write(out);
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(getClass().getSimpleName()).append('{');
        for (PBField<?> f : fields()) s.append(f.number).append('=').append(f).append(';');
        return s.append('}').toString();
    }
}
