// Stand-in for the host's IntTag: an immutable int value (id 3) with its 4-byte big-endian payload.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    /**
     * Minecraft's IntTag.valueOf hands out cached instances for values from -128 to 1024; this
     * stub always allocates a new tag.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }

    public int value() { return value; }

    static IntTag read(DataInput in, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(4);
        return valueOf(in.readInt());
    }

    @Override public Number box() { return value; }
    @Override public byte getId() { return TAG_INT; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
    @Override public String toString() { return String.valueOf(value); }
}
