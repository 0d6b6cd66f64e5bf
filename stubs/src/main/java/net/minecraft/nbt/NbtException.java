// Stand-in for the host's NbtException: the unchecked error for NBT reads that go past the accounter's limits.
package net.minecraft.nbt;

public class NbtException extends RuntimeException {
    public NbtException(String message) {
        super(message);
    }
}
