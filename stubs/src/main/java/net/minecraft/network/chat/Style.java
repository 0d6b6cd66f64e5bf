// Stand-in for the host's Style: keeps a text colour and the bold, italic and obfuscated flags.
package net.minecraft.network.chat;

import org.jetbrains.annotations.Nullable;

public record Style(@Nullable Integer color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean obfuscated) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public Style withColor(int rgb) { return new Style(rgb, bold, italic, obfuscated); }
    public Style withBold(@Nullable Boolean value) { return new Style(color, value, italic, obfuscated); }
    public Style withItalic(@Nullable Boolean value) { return new Style(color, bold, value, obfuscated); }
    public Style withObfuscated(@Nullable Boolean value) { return new Style(color, bold, italic, value); }
}
