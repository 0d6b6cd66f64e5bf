// Stand-in for the host's LongArrayTag: a long[] written as an int length then big-endian longs.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public int size() { return data.length; }

    static LongArrayTag read(DataInput in, NbtAccounter accounter) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative long array length " + n);
        accounter.accountBytes(4L + 8L * n);
        long[] a = new long[n];
        for (int i = 0; i < n; i++) a[i] = in.readLong();
        return new LongArrayTag(a);
    }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public LongArrayTag copy() { return new LongArrayTag(data.clone()); }

    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) b.append(i > 0 ? "," : "").append(data[i]).append('L');
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
