// Stand-in for the host's FriendlyByteBuf: keeps a growable big-endian byte buffer with the
// typed reads and writes the payload codecs use.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FriendlyByteBuf {
    /**
     * Minecraft's FriendlyByteBuf delegates to a Netty ByteBuf; this stub keeps its own array,
     * which grows by at least doubling and is never compacted or released.
     */
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private ByteBuffer reserve(int bytes) {
        if (writerIndex + bytes > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + bytes));
        ByteBuffer view = ByteBuffer.wrap(data, writerIndex, bytes);
        writerIndex += bytes;
        return view;
    }

    private ByteBuffer take(int bytes) {
        if (readerIndex + bytes > writerIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        ByteBuffer view = ByteBuffer.wrap(data, readerIndex, bytes);
        readerIndex += bytes;
        return view;
    }

    public FriendlyByteBuf writeInt(int value) { reserve(4).putInt(value); return this; }
    public FriendlyByteBuf writeLong(long value) { reserve(8).putLong(value); return this; }
    public FriendlyByteBuf writeFloat(float value) { reserve(4).putFloat(value); return this; }
    public FriendlyByteBuf writeDouble(double value) { reserve(8).putDouble(value); return this; }
    public FriendlyByteBuf writeBoolean(boolean value) { reserve(1).put((byte) (value ? 1 : 0)); return this; }
    public FriendlyByteBuf writeByte(int value) { reserve(1).put((byte) value); return this; }

    public int readInt() { return take(4).getInt(); }
    public long readLong() { return take(8).getLong(); }
    public float readFloat() { return take(4).getFloat(); }
    public double readDouble() { return take(8).getDouble(); }
    public boolean readBoolean() { return take(1).get() != 0; }
    public byte readByte() { return take(1).get(); }

    public int readableBytes() { return writerIndex - readerIndex; }
}
