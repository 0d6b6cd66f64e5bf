// Stand-in for the host's NbtAccounter: counts bytes read and throws past its quota.
package net.minecraft.nbt;

/**
 * Has no depth limit, unlike the host.
 */
public class NbtAccounter {
    private final long quota;
    private long usage;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public void accountBytes(long bytes) {
        if (bytes > quota - usage) {
            throw new NbtException("Tried to read NBT tag that was too big; tried to allocate: " + (usage + bytes) + " bytes where max allowed: " + quota);
        }
        usage += bytes;
    }
}
