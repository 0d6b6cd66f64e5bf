// Stand-in for the host's NbtIo: reads and writes a root CompoundTag in the NBT binary layout, gzip-compressed for files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    /**
     * This stub only finishes the gzip stream and leaves the caller's stream open, whereas
     * Minecraft's writeCompressed closes the stream it is given.
     */
    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(gzip));
        write(tag, data);
        data.flush();
        gzip.finish();
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag, got type " + type);
        String name = in.readUTF();
        accounter.accountBytes(1 + 2 + StringTag.utfLength(name));
        return CompoundTag.read(in, accounter);
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    /** Reads the payload of a tag whose type id is already known. */
    static Tag readPayload(byte type, DataInput in, NbtAccounter accounter) throws IOException {
        return switch (type) {
            case Tag.TAG_END -> EndTag.INSTANCE;
            case Tag.TAG_BYTE -> ByteTag.read(in, accounter);
            case Tag.TAG_SHORT -> ShortTag.read(in, accounter);
            case Tag.TAG_INT -> IntTag.read(in, accounter);
            case Tag.TAG_LONG -> LongTag.read(in, accounter);
            case Tag.TAG_FLOAT -> FloatTag.read(in, accounter);
            case Tag.TAG_DOUBLE -> DoubleTag.read(in, accounter);
            case Tag.TAG_BYTE_ARRAY -> ByteArrayTag.read(in, accounter);
            case Tag.TAG_STRING -> StringTag.read(in, accounter);
            case Tag.TAG_LIST -> ListTag.read(in, accounter);
            case Tag.TAG_COMPOUND -> CompoundTag.read(in, accounter);
            case Tag.TAG_INT_ARRAY -> IntArrayTag.read(in, accounter);
            case Tag.TAG_LONG_ARRAY -> LongArrayTag.read(in, accounter);
            default -> throw new IOException("Invalid tag id: " + type);
        };
    }
}
