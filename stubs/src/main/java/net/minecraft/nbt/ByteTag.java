// Stand-in for the host's ByteTag: an immutable byte value (also used for booleans) with its 1-byte payload.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte value;

    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(boolean value) { return value ? ONE : ZERO; }

    private ByteTag(byte value) { this.value = value; }

    /**
     * Minecraft's ByteTag.valueOf returns a cached instance for every byte value; this stub
     * allocates a new tag on each call, so equal tags need not be the same object.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public byte value() { return value; }

    static ByteTag read(DataInput in, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(1);
        return valueOf(in.readByte());
    }

    @Override public Number box() { return value; }
    @Override public byte getId() { return TAG_BYTE; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
    @Override public String toString() { return value + "b"; }
}
