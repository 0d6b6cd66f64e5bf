// Stand-in for the host's Font: keeps a fixed-width measure (6 px a character, formatting codes
// not counted, 9 px a line).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character 6 px; real glyphs vary.
        return stripFormatting(text).length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The text without its two-character "§x" formatting codes. */
    public static String stripFormatting(String text) {
        return text.replaceAll("§.", "");
    }
}
