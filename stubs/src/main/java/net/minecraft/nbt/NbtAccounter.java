// Stand-in for the host's NbtAccounter: counts bytes read (and nesting depth) and throws past its quota.
package net.minecraft.nbt;

public class NbtAccounter {
    private static final int MAX_DEPTH = 512;
    private final long quota;
    private long usage;
    private int depth;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public void accountBytes(long bytes) {
        if (bytes < 0) throw new IllegalArgumentException("Negative byte count: " + bytes);
        if (bytes > quota - usage) {
            throw new NbtException("Tried to read NBT tag that was too big; tried to allocate: " + (usage + bytes) + " bytes where max allowed: " + quota);
        }
        usage += bytes;
    }

    public long getUsage() {
        return usage;
    }

    void pushDepth() {
        if (++depth > MAX_DEPTH) throw new NbtException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
    }

    void popDepth() {
        depth--;
    }
}
