// Stand-in for the host's DoubleTag: an immutable double value (id 6) with its 8-byte big-endian payload.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    public double value() { return value; }

    static DoubleTag read(DataInput in, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(8);
        return valueOf(in.readDouble());
    }

    @Override public Number box() { return value; }
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
    @Override public String toString() { return value + "d"; }
}
