/*
 * A full-screen, non-pausing guide that lists a fixed set of abilities, each with its name, key
 * binding and description, inside a centered, bordered panel that scrolls with the mouse wheel.
 * Each render recomputes maxScroll from the entry count and the panel height. mouseScrolled then
 * clamps scrollOffset against the value from the latest frame, so the two methods share the scroll
 * state and scrolling relies on a frame having been drawn. Entries are clipped to the content area
 * by a scissor, and a scrollbar appears only when the list is taller than that area.
 */
package com.milelor.waterbending.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class AbilityGuiScreen extends Screen {

    /**
     * Colors are ARGB; the 0xCC alpha makes the backdrop translucent, and SEPARATOR's 0x44 alpha
     * keeps the divider lines faint.
     */
    private static final int BG_COLOR = 0xCC0A0A1A;
    private static final int TITLE_COLOR = 0xFF44CCFF;
    private static final int NAME_COLOR = 0xFF66DDEE;
    private static final int KEY_COLOR = 0xFFAADDFF;
    private static final int DESC_COLOR = 0xFFBBBBBB;
    private static final int SEPARATOR = 0x44FFFFFF;

    /**
     * Pixels scrolled down from the top of the list; mouseScrolled keeps it within [0, maxScroll].
     */
    private int scrollOffset = 0;
    /**
     * Written by every render; it stays 0 until the first frame, so a wheel event before then
     * clamps the offset back to 0.
     */
    private int maxScroll = 0;

    private record Ability(String name, String keybind, String description) {}

    /**
     * Array order sets both the drawing order and the displayed number (index + 1).
     */
    private static final Ability[] ABILITIES = {
        new Ability("Water Stream", "RMB on water", "Pull water from source to hand"),
        new Ability("Water Ball", "Release RMB", "Form ball from stream"),
        new Ability("Big Ball", "Shift+RMB hold", "Grow ball with spiral feeder streams"),
        new Ability("Fire Ball", "RMB (ball ready)", "Launch ball as projectile"),
        new Ability("Rapid Fire", "Hold LMB/RMB (balls)", "Rapid shoot from hands"),
        new Ability("Ball Recall", "Alt", "Recall fired ball along curved path"),
        new Ability("Ball Split", "Ctrl/Alt during recall", "Split ball into two"),
        new Ability("Homing Fire", "Shift+Ctrl+click", "Auto-targeting balls hunt mobs"),
        new Ability("Compress Ball", "Hold C", "Compress ball into dense dark sphere"),
        new Ability("Compressed Fire", "Hold RMB (compressed)", "Devastating continuous beam"),
        new Ability("Water Ring", "Middle Click", "Form/dismiss protective ring"),
        new Ability("Ring Combat", "Ctrl (ring active)", "Reorient rings for combat dismiss"),
        new Ability("Protection Sphere", "Middle Click (compressed)", "Water shield sphere"),
        new Ability("Sphere Grab", "RMB hold (in sphere)", "Grab mobs with tentacles"),
        new Ability("Sphere Throw", "LMB click (grabbing)", "Throw grabbed mobs"),
        new Ability("Sphere Slam", "B (grabbing)", "Lift and slam mobs"),
        new Ability("Sphere Heal", "G toggle (in sphere)", "Healing torus with cosmic energy"),
        new Ability("Air Bubble", "O (in sphere underwater)", "Air pocket underwater"),
        new Ability("Heal", "G toggle", "Healing tentacles from water source"),
        new Ability("Surf", "R toggle", "Fast water surfing with trail"),
        new Ability("Moses Cascade", "Shift+LR hold 2s", "Part water forcefully"),
        new Ability("Moses Even", "Ctrl+Shift+LR hold 2s", "Part water evenly"),
        new Ability("Clear Water", "Ctrl+LR", "Remove all placed water"),
        new Ability("Water Tornado", "H in water", "Tornado movement + blast"),
    };

    public AbilityGuiScreen() {
        super(Component.literal("Waterbending Abilities"));
    }

    /** Opens the guide; the scroll calls this on the client only. */
    public static void open() {
        Minecraft.getInstance().setScreen(new AbilityGuiScreen());
    }

    /**
     * Returning false keeps the game running while the guide is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Background overlay
        g.fill(0, 0, width, height, BG_COLOR);

        // The panel is at most 340 px wide and keeps a 20 px margin on each side, e.g. a 300 px
        // window gives panelW 260 and panelX 20.
        int panelW = Math.min(340, width - 40);
        int panelX = (width - panelW) / 2;
        int panelTop = 20;
        int panelBottom = height - 20;

        // Panel background
        g.fill(panelX - 4, panelTop - 4, panelX + panelW + 4, panelBottom + 4, 0xAA111122);
        // Border
        g.fill(panelX - 5, panelTop - 5, panelX + panelW + 5, panelTop - 4, 0xFF2288AA);
        g.fill(panelX - 5, panelBottom + 4, panelX + panelW + 5, panelBottom + 5, 0xFF2288AA);
        g.fill(panelX - 5, panelTop - 5, panelX - 4, panelBottom + 5, 0xFF2288AA);
        g.fill(panelX + panelW + 4, panelTop - 5, panelX + panelW + 5, panelBottom + 5, 0xFF2288AA);

        // Title
        Component title = Component.literal("Waterbending Abilities")
                .withStyle(Style.EMPTY.withColor(TITLE_COLOR).withBold(true));
        int titleWidth = font.width(title);
        g.text(font, title, (width - titleWidth) / 2, panelTop + 2, TITLE_COLOR, true);

        // Subtitle
        Component subtitle = Component.literal("~ Scroll with mouse wheel ~")
                .withStyle(Style.EMPTY.withColor(0xFF667788).withItalic(true));
        int subW = font.width(subtitle);
        g.text(font, subtitle, (width - subW) / 2, panelTop + 14, 0xFF667788, false);

        // Ability list with scrolling
        int contentTop = panelTop + 28;
        int contentHeight = panelBottom - contentTop;

        // Clips entries to the content rectangle so rows scrolled partly out do not draw over the
        // title or border; it must stay paired with disableScissor below.
        g.enableScissor(panelX, contentTop, panelX + panelW, panelBottom);

        int entryHeight = 32;
        int totalHeight = ABILITIES.length * entryHeight;
        // Example: 24 entries × 32 = 768 px; at height 400, contentTop is 48, panelBottom 380 and
        // contentHeight 332, so maxScroll = 436.
        maxScroll = Math.max(0, totalHeight - contentHeight);

        // The first entry starts scrollOffset pixels above contentTop; later rows follow at 32 px
        // steps.
        int y = contentTop - scrollOffset;
        for (int i = 0; i < ABILITIES.length; i++) {
            Ability a = ABILITIES[i];
            // Only rows within one entry height of the visible band are drawn, i.e. y > contentTop
            // − 64 and y < panelBottom + 32; the scissor trims whatever part of those rows lies
            // outside.
            if (y + entryHeight > contentTop - entryHeight && y < panelBottom + entryHeight) {
                // Number + name
                g.text(font, Component.literal((i + 1) + ". " + a.name)
                        .withStyle(Style.EMPTY.withColor(NAME_COLOR).withBold(true)),
                        panelX + 4, y + 2, NAME_COLOR, true);

                // Keybind
                g.text(font, Component.literal("[" + a.keybind + "]")
                        .withStyle(Style.EMPTY.withColor(KEY_COLOR)),
                        panelX + 4, y + 12, KEY_COLOR, false);

                // Description
                g.text(font, Component.literal(a.description)
                        .withStyle(Style.EMPTY.withColor(DESC_COLOR).withItalic(true)),
                        panelX + 4, y + 22, DESC_COLOR, false);
            }
            // y is advanced before the separator, so the divider sits 2 px above the next row's
            // top.
            y += entryHeight;

            // Separator line
            if (i < ABILITIES.length - 1 && y > contentTop && y < panelBottom) {
                // A separator is drawn only between entries and only when its y lies strictly
                // inside the content area.
                g.fill(panelX + 8, y - 2, panelX + panelW - 8, y - 1, SEPARATOR);
            }
        }

        g.disableScissor();

        // Scrollbar
        if (maxScroll > 0) {
            // Bar length is proportional to the visible fraction, with a floor of 10 px, e.g. 332
            // × 332 / 768 = 143 px.
            int barHeight = Math.max(10, (contentHeight * contentHeight) / totalHeight);
            // The bar slides over contentHeight − barHeight; at offset 218 of 436 it is 48 +
            // (int)(0.5 × 189) = 142.
            int barY = contentTop + (int) ((float) scrollOffset / maxScroll * (contentHeight - barHeight));
            g.fill(panelX + panelW - 2, barY, panelX + panelW, barY + barHeight, 0x88449999);
        }

        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One wheel notch (scrollY 1.0) moves 16 px; wheel up (positive) lowers the offset toward
        // the top.
        scrollOffset -= (int) (scrollY * 16);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        // Returning true marks the wheel event as handled by this screen.
        return true;
    }

}
