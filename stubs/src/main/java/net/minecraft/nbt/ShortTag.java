// Stand-in for the host's ShortTag: an immutable short value (id 2) with its 2-byte big-endian payload.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    /**
     * Minecraft's ShortTag.valueOf reuses cached instances for values from -128 to 1024; this stub
     * always allocates.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    public short value() { return value; }

    static ShortTag read(DataInput in, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(2);
        return valueOf(in.readShort());
    }

    @Override public Number box() { return value; }
    @Override public byte getId() { return TAG_SHORT; }
    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }
    @Override public String toString() { return value + "s"; }
}
