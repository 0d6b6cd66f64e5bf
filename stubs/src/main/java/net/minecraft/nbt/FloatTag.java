// Stand-in for the host's FloatTag: an immutable float value (id 5) with its 4-byte big-endian payload.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    public float value() { return value; }

    static FloatTag read(DataInput in, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(4);
        return valueOf(in.readFloat());
    }

    @Override public Number box() { return value; }
    @Override public byte getId() { return TAG_FLOAT; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }
    @Override public String toString() { return value + "f"; }
}
