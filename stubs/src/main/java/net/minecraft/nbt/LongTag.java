// Stand-in for the host's LongTag: an immutable long value (id 4) with its 8-byte big-endian payload.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /**
     * Minecraft's LongTag.valueOf returns cached instances for values from -128 to 1024; this stub
     * creates a new tag each time.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    public long value() { return value; }

    static LongTag read(DataInput in, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(8);
        return valueOf(in.readLong());
    }

    @Override public Number box() { return value; }
    @Override public byte getId() { return TAG_LONG; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
    @Override public String toString() { return value + "L"; }
}
