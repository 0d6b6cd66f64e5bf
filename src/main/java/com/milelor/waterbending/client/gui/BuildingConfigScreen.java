/*
 * A two-tab, non-pausing screen that collects settings for either one building or a whole city and
 * sends them to the server as a payload tagged with the player's block position, then closes. init
 * rebuilds every widget for the active tab, and the tab buttons re-run it, so the text boxes are
 * recreated with their default values on each switch. The cycle indices are plain fields and keep
 * their selections across switches. The render methods draw labels and the names of the current
 * selections on the same 22-px row pitch that the widgets use. Text boxes are read through
 * parseOr, which falls back to each field's default.
 */
package com.milelor.waterbending.client.gui;

import com.milelor.waterbending.network.GenerateBuildingPayload;
import com.milelor.waterbending.network.GenerateCityPayload;
import com.milelor.waterbending.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class BuildingConfigScreen extends Screen {

    private static final int BG = 0xCC0A0A1A;
    private static final int TITLE_C = 0xFF44CCFF;
    private static final int LABEL_C = 0xFFBBBBBB;
    private static final int VAL_C = 0xFF66DDEE;
    private static final int TAB_ACTIVE = 0xFF2244AA;
    private static final int TAB_INACTIVE = 0xFF111133;

    /**
     * 0 selects the single-building tab; any other value is treated as the city tab by the if/else
     * checks in init and render.
     */
    private int activeTab = 0;

    // Single building fields
    private EditBox widthBox, depthBox, floorsBox;
    /**
     * The index fields point into the name arrays below, and the cycle buttons wrap them by
     * modulo, so they stay within range; the trailing comments name each default entry.
     */
    private int wallIdx = 1; // Stone Bricks
    private int roofType = 0; // Gabled
    private int depthStyle = 1; // Pilasters
    private int shape = 0; // Rectangle

    // City fields
    private EditBox cityCountBox, streetWidthBox, minSizeBox, maxSizeBox;
    private EditBox minFloorsBox, maxFloorsBox, irregularBox;
    /**
     * Index into METHOD_NAMES.
     */
    private int cityMethod = 0; // Java Port
    private int cityStyle = 0;  // Medieval

    // In ArnisBuildingConfig.RoofType's order, which the server indexes with roofType.
    private static final String[] ROOF_NAMES = {"Gabled", "Hipped", "Skillion", "Pyramidal", "Dome", "Flat"};
    /**
     * For each array, the index of the displayed name is the exact integer put into the payload.
     */
    private static final String[] DEPTH_NAMES = {"None", "Pilasters", "Pillars", "Bands", "Beams", "Ornate", "Buttress", "Fins", "Curtain"};
    private static final String[] SHAPE_NAMES = {"Rectangle", "L-Shape", "T-Shape", "U-Shape", "Hexagon"};
    /**
     * 24 wall names; the default wallIdx of 1 shows "Stone Bricks".
     */
    private static final String[] WALL_NAMES = {"Bricks", "Stone Bricks", "White Terracotta", "Brown Terracotta",
            "Sandstone", "Smooth Sandstone", "Quartz Bricks", "Mud Bricks", "Polished Granite",
            "End Stone Bricks", "Brown Concrete", "Deepslate Bricks", "Gray Concrete", "Gray Terracotta",
            "Light Blue Terracotta", "Light Gray Concrete", "Light Gray Terracotta", "Nether Bricks",
            "Polished Andesite", "Polished Blackstone", "Polished Blackstone Bricks",
            "Polished Deepslate", "Quartz Block", "White Concrete"};
    private static final String[] STYLE_NAMES = {"Medieval", "Modern", "Desert", "Dark", "Mixed"};
    private static final String[] METHOD_NAMES = {"Java Port", "External Arnis"};

    public BuildingConfigScreen() {
        super(Component.literal("Arnis Building Generator"));
    }

    /** Opens the screen; the building tool calls this on the client only. */
    public static void open() {
        Minecraft.getInstance().setScreen(new BuildingConfigScreen());
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * clearWidgets comes first because init is called again on every tab switch, and without it
     * buttons and boxes would pile up.
     */
    @Override
    protected void init() {
        this.clearWidgets();
        int cx = this.width / 2;

        // Tab buttons
        this.addRenderableWidget(Button.builder(Component.literal("Single Building"), b -> {
            activeTab = 0;
            rebuildTab();
        }).bounds(cx - 110, 10, 105, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("City Generation"), b -> {
            activeTab = 1;
            rebuildTab();
        }).bounds(cx + 5, 10, 105, 18).build());

        // Tab-specific widgets
        if (activeTab == 0) initBuildingTab(cx);
        else initCityTab(cx);

        // Close button
        this.addRenderableWidget(Button.builder(Component.literal("Close"), b ->
                Minecraft.getInstance().setScreen(null)
        ).bounds(cx - 30, this.height - 22, 60, 18).build());
    }

    /**
     * Re-running init is the only mechanism for swapping one tab's widgets for the other's.
     */
    private void rebuildTab() {
        this.init();
    }

    private void initBuildingTab(int cx) {
        // Widgets start at y 36 and step 22 px; renderBuildingTab uses the same step for its
        // labels, so a change here needs the same change there.
        int y = 36, rh = 22;
        int inputX = cx + 20, inputW = 50;
        int btnX = cx + 80, btnW = 70;

        widthBox = new EditBox(this.font, inputX, y, inputW, 16, Component.literal("Width"));
        widthBox.setValue("10"); this.addRenderableWidget(widthBox); y += rh;

        depthBox = new EditBox(this.font, inputX, y, inputW, 16, Component.literal("Depth"));
        depthBox.setValue("8"); this.addRenderableWidget(depthBox); y += rh;

        floorsBox = new EditBox(this.font, inputX, y, inputW, 16, Component.literal("Floors"));
        floorsBox.setValue("2"); this.addRenderableWidget(floorsBox); y += rh;

        // Wall type
        this.addRenderableWidget(Button.builder(Component.literal(">>"), b ->
                wallIdx = (wallIdx + 1) % WALL_NAMES.length
        ).bounds(btnX, y, 30, 16).build());
        // Adding the length before the modulo keeps the result non-negative, e.g. wallIdx 0 → (0 −
        // 1 + 24) % 24 = 23.
        this.addRenderableWidget(Button.builder(Component.literal("<<"), b ->
                wallIdx = (wallIdx - 1 + WALL_NAMES.length) % WALL_NAMES.length
        ).bounds(btnX + 35, y, 30, 16).build()); y += rh;

        // Roof type
        this.addRenderableWidget(Button.builder(Component.literal(">>"), b ->
                roofType = (roofType + 1) % ROOF_NAMES.length
        ).bounds(btnX, y, 30, 16).build()); y += rh;

        // Depth style
        this.addRenderableWidget(Button.builder(Component.literal(">>"), b ->
                depthStyle = (depthStyle + 1) % DEPTH_NAMES.length
        ).bounds(btnX, y, 30, 16).build()); y += rh;

        // Shape
        this.addRenderableWidget(Button.builder(Component.literal(">>"), b ->
                shape = (shape + 1) % SHAPE_NAMES.length
        ).bounds(btnX, y, 30, 16).build()); y += rh + 6;

        // Generate button
        this.addRenderableWidget(Button.builder(Component.literal("GENERATE BUILDING"), b -> {
            // With no player, the click does nothing and the screen stays open.
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                BlockPos pos = mc.player.blockPosition();
                // Any box whose text does not parse as an int is replaced by the same default it
                // was filled with (10, 8, 2).
                Services.NETWORK.sendToServer(new GenerateBuildingPayload(
                        parseOr(widthBox, 10), parseOr(depthBox, 8), parseOr(floorsBox, 2),
                        wallIdx, roofType, depthStyle, shape, pos));
                // Closes only after the payload has been sent.
                mc.setScreen(null);
            }
        }).bounds(cx - 70, y, 140, 20).build());
    }

    /**
     * Row order here is method, count, streets, min/max size, min/max floors, irregular %, style,
     * and it must match the label order in renderCityTab.
     */
    private void initCityTab(int cx) {
        int y = 36, rh = 22;
        int inputX = cx + 30, inputW = 50;
        int btnX = cx + 90, btnW = 60;

        // Method
        this.addRenderableWidget(Button.builder(Component.literal(">>"), b ->
                cityMethod = (cityMethod + 1) % METHOD_NAMES.length
        ).bounds(btnX, y, 30, 16).build()); y += rh;

        cityCountBox = new EditBox(this.font, inputX, y, inputW, 16, Component.literal("Count"));
        cityCountBox.setValue("20"); this.addRenderableWidget(cityCountBox); y += rh;

        streetWidthBox = new EditBox(this.font, inputX, y, inputW, 16, Component.literal("Streets"));
        streetWidthBox.setValue("5"); this.addRenderableWidget(streetWidthBox); y += rh;

        minSizeBox = new EditBox(this.font, inputX, y, inputW, 16, Component.literal("MinSize"));
        minSizeBox.setValue("7"); this.addRenderableWidget(minSizeBox); y += rh;

        maxSizeBox = new EditBox(this.font, inputX, y, inputW, 16, Component.literal("MaxSize"));
        maxSizeBox.setValue("14"); this.addRenderableWidget(maxSizeBox); y += rh;

        minFloorsBox = new EditBox(this.font, inputX, y, inputW, 16, Component.literal("MinFloors"));
        minFloorsBox.setValue("1"); this.addRenderableWidget(minFloorsBox); y += rh;

        maxFloorsBox = new EditBox(this.font, inputX, y, inputW, 16, Component.literal("MaxFloors"));
        maxFloorsBox.setValue("3"); this.addRenderableWidget(maxFloorsBox); y += rh;

        irregularBox = new EditBox(this.font, inputX, y, inputW, 16, Component.literal("Irregular%"));
        irregularBox.setValue("30"); this.addRenderableWidget(irregularBox); y += rh;

        // Style
        this.addRenderableWidget(Button.builder(Component.literal(">>"), b ->
                cityStyle = (cityStyle + 1) % STYLE_NAMES.length
        ).bounds(btnX, y, 30, 16).build()); y += rh + 6;

        // Generate button
        this.addRenderableWidget(Button.builder(Component.literal("GENERATE CITY"), b -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                BlockPos pos = mc.player.blockPosition();
                // Argument order follows the row order; each box falls back to its initial value
                // when parsing fails.
                Services.NETWORK.sendToServer(new GenerateCityPayload(
                        cityMethod, parseOr(cityCountBox, 20), parseOr(streetWidthBox, 5),
                        parseOr(minSizeBox, 7), parseOr(maxSizeBox, 14),
                        parseOr(minFloorsBox, 1), parseOr(maxFloorsBox, 3), parseOr(irregularBox, 30),
                        cityStyle, pos));
                mc.setScreen(null);
            }
        }).bounds(cx - 60, y, 120, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, BG);
        int cx = this.width / 2;
        // Tab highlights
        g.fill(activeTab == 0 ? cx - 112 : cx + 3, 8, activeTab == 0 ? cx - 3 : cx + 112, 30, TAB_ACTIVE);

        if (activeTab == 0) renderBuildingTab(g, cx);
        else renderCityTab(g, cx);

        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    private void renderBuildingTab(GuiGraphicsExtractor g, int cx) {
        // y is reset to 40 below, so the initial 36 is never used; each label is drawn 4 px below
        // its row's y.
        int y = 36, rh = 22, labelX = cx - 120;
        // §b and §l are Minecraft formatting codes (aqua and bold) embedded in the string.
        g.centeredText(font, "§b§lSingle Building", cx, 32, TITLE_C);
        y = 40;
        g.text(font, "Width:", labelX, y + 4, LABEL_C); y += rh;
        g.text(font, "Depth:", labelX, y + 4, LABEL_C); y += rh;
        g.text(font, "Floors:", labelX, y + 4, LABEL_C); y += rh;
        g.text(font, "Wall:", labelX, y + 4, LABEL_C);
        // The current selection is drawn in the column to the left of the cycle buttons, on the
        // same row as its label.
        g.text(font, "§b" + WALL_NAMES[wallIdx], cx + 20, y + 4, VAL_C); y += rh;
        g.text(font, "Roof:", labelX, y + 4, LABEL_C);
        g.text(font, "§b" + ROOF_NAMES[roofType], cx + 20, y + 4, VAL_C); y += rh;
        g.text(font, "Style:", labelX, y + 4, LABEL_C);
        g.text(font, "§b" + DEPTH_NAMES[depthStyle], cx + 20, y + 4, VAL_C); y += rh;
        g.text(font, "Shape:", labelX, y + 4, LABEL_C);
        g.text(font, "§b" + SHAPE_NAMES[shape], cx + 20, y + 4, VAL_C);
    }

    private void renderCityTab(GuiGraphicsExtractor g, int cx) {
        int y = 36, rh = 22, labelX = cx - 120;
        g.centeredText(font, "§b§lCity Generation", cx, 32, TITLE_C);
        // Starts the rows at 40, the same as the building tab.
        y += 4;
        g.text(font, "Method:", labelX, y + 4, LABEL_C);
        g.text(font, "§b" + METHOD_NAMES[cityMethod], cx + 30, y + 4, VAL_C); y += rh;
        g.text(font, "Building Count:", labelX, y + 4, LABEL_C); y += rh;
        g.text(font, "Street Width:", labelX, y + 4, LABEL_C); y += rh;
        g.text(font, "Min Size:", labelX, y + 4, LABEL_C); y += rh;
        g.text(font, "Max Size:", labelX, y + 4, LABEL_C); y += rh;
        g.text(font, "Min Floors:", labelX, y + 4, LABEL_C); y += rh;
        g.text(font, "Max Floors:", labelX, y + 4, LABEL_C); y += rh;
        g.text(font, "Irregular %:", labelX, y + 4, LABEL_C); y += rh;
        g.text(font, "Style:", labelX, y + 4, LABEL_C);
        g.text(font, "§b" + STYLE_NAMES[cityStyle], cx + 30, y + 4, VAL_C);
    }

    /**
     * Returns the fallback when the box has not been built yet (null) or its text is empty, has
     * spaces or letters, or falls outside the int range, such as "99999999999"; a leading sign
     * such as "-3" parses as normal.
     */
    private int parseOr(EditBox box, int fallback) {
        if (box == null) return fallback;
        try { return Integer.parseInt(box.getValue()); }
        catch (NumberFormatException e) { return fallback; }
    }
}
