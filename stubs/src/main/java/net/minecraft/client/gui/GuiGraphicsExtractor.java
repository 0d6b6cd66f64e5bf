// Stand-in for the host's GuiGraphicsExtractor: records the rectangles and text a screen draws,
// clipped to the scissor area in force, so runs and tests can read what the screen shows.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public record Rect(int x1, int y1, int x2, int y2, int color) {
    }

    public record Text(String text, int x, int y, int color, boolean shadow) {
        /** The text without formatting codes. */
        public String plain() { return Font.stripFormatting(text); }
    }

    private final List<Rect> rects = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private final Deque<Rect> scissors = new ArrayDeque<>();
    private final Font font = new Font();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Rect r = new Rect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color);
        Rect s = scissors.peek();
        if (s != null) {
            r = new Rect(Math.max(r.x1(), s.x1()), Math.max(r.y1(), s.y1()), Math.min(r.x2(), s.x2()), Math.min(r.y2(), s.y2()), color);
        }
        if (r.x1() < r.x2() && r.y1() < r.y2()) rects.add(r);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        addText(text.getString(), x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color) {
        addText(text, x, y, color, true);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        addText(text, x - font.width(text) / 2, y, color, true);
    }

    private void addText(String text, int x, int y, int color, boolean shadow) {
        Rect s = scissors.peek();
        // Text wholly outside the scissor area is not shown.
        if (s != null && (x >= s.x2() || x + font.width(text) <= s.x1() || y >= s.y2() || y + font.lineHeight <= s.y1())) return;
        texts.add(new Text(text, x, y, color, shadow));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.push(new Rect(x1, y1, x2, y2, 0));
    }

    public void disableScissor() {
        scissors.pop();
    }

    public List<Rect> rects() { return Collections.unmodifiableList(rects); }
    public List<Text> texts() { return Collections.unmodifiableList(texts); }

    /** Whether some drawn text, formatting codes left out, contains the given words. */
    public boolean hasText(String words) {
        for (Text t : texts) if (t.plain().contains(words)) return true;
        return false;
    }
}
