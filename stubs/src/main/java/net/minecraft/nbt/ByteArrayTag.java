// Stand-in for the host's ByteArrayTag: a byte[] written as an int length then the bytes.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    public int size() { return data.length; }

    static ByteArrayTag read(DataInput in, NbtAccounter accounter) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative byte array length " + n);
        accounter.accountBytes(4L + n);
        byte[] a = new byte[n];
        in.readFully(a);
        return new ByteArrayTag(a);
    }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }

    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) b.append(i > 0 ? "," : "").append(data[i]).append('b');
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
