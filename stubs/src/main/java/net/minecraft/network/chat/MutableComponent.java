// Stand-in for the host's MutableComponent: keeps a text component that can be appended to, with its style.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final StringBuilder text;
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = new StringBuilder(text);
    }

    public MutableComponent append(Component other) {
        text.append(other.getString());
        return this;
    }

    /**
     * Replaces; the host merges styles.
     */
    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override public String getString() { return text.toString(); }
    @Override public String toString() { return getString(); }
}
