// Stand-in for the host's Holder: keeps a reference to a registered value (the mod reads value()).
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
