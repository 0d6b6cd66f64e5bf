// Stand-in for the host's StringTag: an immutable string value written as modified UTF-8 (DataOutput.writeUTF).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private static final StringTag EMPTY = new StringTag("");
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag valueOf(String value) {
        if (value == null) throw new NullPointerException("Null string not allowed");
        return value.isEmpty() ? EMPTY : new StringTag(value);
    }

    public String value() { return value; }

    static StringTag read(DataInput in, NbtAccounter accounter) throws IOException {
        String s = in.readUTF();
        accounter.accountBytes(2 + utfLength(s));
        return valueOf(s);
    }

    /** Length in bytes of the modified UTF-8 form written by writeUTF (without its 2-byte prefix). */
    static int utfLength(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            n += (c >= 1 && c <= 0x7F) ? 1 : c <= 0x7FF ? 2 : 3;
        }
        return n;
    }

    /**
     * Always uses double quotes and escapes only quotes and backslashes; Minecraft's quoting can
     * pick single quotes and escapes more characters.
     */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }

    @Override public byte getId() { return TAG_STRING; }
    @Override public StringTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public String toString() { return quote(value); }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && value.equals(t.value); }
    @Override public int hashCode() { return value.hashCode(); }
}
