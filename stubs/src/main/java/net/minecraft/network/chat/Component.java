// Stand-in for the host's Component: keeps chat text as plain strings (translatable text as its key).
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The key itself stands for the translated text (no language files are read). */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}
