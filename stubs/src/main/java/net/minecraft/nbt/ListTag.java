// Stand-in for the host's ListTag: an ordered list of same-typed tags, written as element type id, int count, payloads.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {}

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    @Override public Tag remove(int index) { return list.remove(index); }

    @Override public void add(int index, Tag tag) {
        checkType(tag, -1);
        list.add(index, tag);
    }

    @Override public Tag set(int index, Tag tag) {
        checkType(tag, index);
        return list.set(index, tag);
    }

    /** The binary layout has one element type per list, so a tag of another type is refused. */
    private void checkType(Tag tag, int replacing) {
        if (tag == null) throw new NullPointerException("Null tag in ListTag");
        for (int i = 0; i < list.size(); i++) {
            if (i != replacing) {
                if (list.get(i).getId() != tag.getId()) {
                    throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + list.get(i).getId());
                }
                return;
            }
        }
    }

    public byte getElementType() { return list.isEmpty() ? TAG_END : list.get(0).getId(); }

    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) { return getCompound(index).orElseGet(CompoundTag::new); }

    public Optional<ListTag> getList(int index) {
        return index >= 0 && index < size() && get(index) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public ListTag getListOrEmpty(int index) { return getList(index).orElseGet(ListTag::new); }

    public int getIntOr(int index, int def) {
        return index >= 0 && index < size() && get(index) instanceof NumericTag n ? n.intValue() : def;
    }

    public String getStringOr(int index, String def) {
        return index >= 0 && index < size() && get(index) instanceof StringTag s ? s.value() : def;
    }

    static ListTag read(DataInput in, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(5);
        byte type = in.readByte();
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative list length " + n);
        if (type == TAG_END && n > 0) throw new IOException("Missing type on ListTag");
        ListTag tag = new ListTag();
        for (int i = 0; i < n; i++) tag.list.add(NbtIo.readPayload(type, in, accounter));
        return tag;
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.copy());
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i > 0 ? "," : "").append(list.get(i));
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag t && list.equals(t.list); }
    @Override public int hashCode() { return list.hashCode(); }
}
