/*
 * Drives the ability guide and the building screen on a NeoForge client with real mouse and
 * keyboard input, then checks what the screens produce. Each test builds a fresh Game whose chat
 * messages collect into a list. It opens a screen by right-clicking a held item or by calling
 * BuildingConfigScreen.open, finds widgets by their label text and reads shown values back from
 * rendered text at fixed positions. Results are judged from the last chat line and from counts of
 * blocks placed in the world, with one frame given after each action.
 */
package com.milelor.waterbending.client.gui;

import com.milelor.waterbending.ModItems;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisBuildingConfig;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisCity;

import host.Game;
import host.NeoForgeLauncher;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The ability guide and the building screen, opened by using the scroll and the building tool
 * with a right-click over the window and worked with the mouse and keyboard (java.awt.Robot; the
 * window sits at the screen's corner), on NeoForge; then the rules the building screen rests on.
 */
class ScreensTest {

    static Game.Loader loader;
    final Minecraft mc = Minecraft.getInstance();
    final Robot robot;
    /**
     * Filled through the player's message callback; JUnit makes a new instance per test by
     * default, so each test starts with an empty list.
     */
    final List<String> chat = new ArrayList<>();
    Game game;

    ScreensTest() throws Exception {
        robot = new Robot();
        // GLFW drops a second press of one key within the same millisecond (as XIM duplicates).
        robot.setAutoDelay(5);
    }

    @BeforeAll
    static void start() throws Exception {
        loader = NeoForgeLauncher.load("com.milelor.waterbending.neoforge.WaterBendingNeoForge");
    }

    @BeforeEach
    void newWorld() {
        game = new Game(loader);
        game.player.setMessageCallback(message -> chat.add(message.getString()));
        game.startClient(true);
        robot.mouseMove(200, 200);
        frames(2);
    }

    @AfterEach
    void closeTheScreen() {
        // The Minecraft instance outlives the test instance, so without this an open screen would
        // carry into the next test.
        mc.setScreen(null);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            robot.waitForIdle();
            game.tick();
        }
    }

    void rightClick() {
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        // A tick between press and release lets the held item's use fire before the button comes
        // up.
        frames(1);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        frames(1);
    }

    AbstractWidget widget(String message) {
        // Matches the label exactly and throws if no child has it, which fails the test.
        return mc.screen.children().stream().filter(w -> w.getMessage().getString().equals(message)).findFirst().orElseThrow();
    }

    void click(String message) {
        AbstractWidget w = widget(message);
        // GUI coordinates go to the Robot unchanged, which hits the widget only while the window
        // sits at the screen's corner.
        robot.mouseMove(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        frames(1);
    }

    /** The screen's n-th ">>" button (building tab: wall, roof, depth style, shape; city tab: method, style). */
    Button cycle(int n) {
        return (Button) mc.screen.children().stream().filter(w -> w.getMessage().getString().equals(">>")).skip(n).findFirst().orElseThrow();
    }

    /** Clicks into the box, clears it with Backspace and types the digits. */
    void type(String box, String digits) {
        click(box);
        // Four Backspaces clear at most four characters of earlier text.
        for (int i = 0; i < 4; i++) {
            robot.keyPress(KeyEvent.VK_BACK_SPACE);
            robot.keyRelease(KeyEvent.VK_BACK_SPACE);
        }
        for (char c : digits.toCharArray()) {
            // VK_0 to VK_9 are consecutive key codes, so '7' maps to VK_0 + 7 = VK_7; only digits
            // map to digit keys.
            robot.keyPress(KeyEvent.VK_0 + c - '0');
            robot.keyRelease(KeyEvent.VK_0 + c - '0');
        }
        frames(1);
    }

    /** The value the building screen shows in a row (its text at x, y). */
    String shown(int dx, int y) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // Renders the screen into a fresh extractor with the mouse at 0,0 and partial tick 1, then
        // takes the text whose position matches exactly; shown(20, 132) reads the text at width/2
        // + 20, y 132.
        mc.screen.extractRenderState(g, 0, 0, 1f);
        int x = mc.screen.width / 2 + dx;
        return g.texts().stream().filter(t -> t.x() == x && t.y() == y).findFirst().orElseThrow().plain();
    }

    int count(BlockPos from, BlockPos to, String blockId) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId));
        int n = 0;
        // Bounds are inclusive on every axis, and from must not exceed to on any axis, or the
        // count is zero.
        for (int x = from.getX(); x <= to.getX(); x++)
            for (int y = from.getY(); y <= to.getY(); y++)
                for (int z = from.getZ(); z <= to.getZ(); z++) if (game.level.getBlockState(new BlockPos(x, y, z)).is(block)) n++;
        return n;
    }

    /** Holds the first stack of the item. */
    void hold(Item item) {
        int slot = 0;
        while (!game.player.getInventory().getItem(slot).is(item)) slot++;
        game.player.getInventory().setSelectedSlot(slot);
    }

    @Test
    void theScrollOpensTheGuideWhichListsTheAbilitiesWithTheirKeysAndScrollsWithTheWheel() {
        hold(ModItems.WATERBENDING_SCROLL.get());
        rightClick();
        assertInstanceOf(AbilityGuiScreen.class, mc.screen);
        assertTrue(game.client.lastGui.hasText("1. Water Stream") && game.client.lastGui.hasText("[RMB on water]"));
        // At the top the last entry is out of view, which shows the list needs scrolling.
        assertTrue(!game.client.lastGui.hasText("24. Water Tornado"), "the list is longer than the panel");

        Set<String> names = new TreeSet<>(), keys = new TreeSet<>();
        // Thirty wheel steps gather every numbered name and bracketed key label seen; the TreeSets
        // count an entry visible on several steps once.
        for (int i = 0; i < 30; i++) {
            game.client.lastGui.texts().forEach(t -> {
                if (t.plain().matches("\\d+\\. .*")) names.add(t.plain());
                if (t.plain().startsWith("[")) keys.add(t.plain());
            });
            robot.mouseWheel(1);
            frames(1);
        }
        // Twenty-four distinct names and twenty-four distinct key labels must appear over the
        // whole scroll.
        assertEquals(24, names.size());
        assertEquals(24, keys.size());
        assertTrue(game.client.lastGui.hasText("24. Water Tornado") && game.client.lastGui.hasText("[H in water]"));
        assertTrue(!game.client.lastGui.hasText("1. Water Stream"));
        // Forty steps back is more than the thirty taken, so the list returns to the top.
        robot.mouseWheel(-40);
        frames(1);
        assertTrue(game.client.lastGui.hasText("1. Water Stream"), "back at the top");
    }

    @Test
    void theBuildingToolOpensTheScreenWhichBuildsTheChosenBuildingAndCity() {
        assertEquals(1, game.runCommand("give waterbending:building_tool"));
        hold(ModItems.BUILDING_TOOL.get());
        rightClick();
        assertInstanceOf(BuildingConfigScreen.class, mc.screen);

        type("Width", "12");
        type("Depth", "9");
        type("Floors", "3");
        // Per the cycle doc, index 1 is the roof button; one press moves it to Hipped, read from
        // the row at y 132.
        cycle(1).onPress();
        String roof = shown(20, 132);
        assertEquals("Hipped", roof);
        click("GENERATE BUILDING");
        assertNull(mc.screen);
        frames(1);
        BlockPos at = new BlockPos(0, 64, 0);
        // The chat line names width x depth x floors, the roof and the player's block 0,64,0.
        assertEquals("[Arnis] Built 12x9x3F HIPPED at " + at, chat.get(chat.size() - 1));
        // Grass at 0,64,0 and at 21,64,18 must add up to 2, so ground lies at both points.
        assertEquals(2, count(at, at, "minecraft:grass_block") + count(at.offset(21, 0, 18), at.offset(21, 0, 18), "minecraft:grass_block"),
                "the ground from the player's block on");
        // More than 200 stone bricks inside x 0..21, y 65..76, z 0..18 stand for the walls.
        assertTrue(count(at.offset(0, 1, 0), at.offset(21, 12, 18), "minecraft:stone_bricks") > 200, "walls of the chosen stone bricks");

        rightClick();
        click("City Generation");
        type("Count", "3");
        click("GENERATE CITY");
        frames(1);
        assertEquals("[Arnis] Generated city with 3 buildings at " + at, chat.get(chat.size() - 1));
        assertTrue(count(at, at.offset(40, 0, 40), "minecraft:cobblestone") > 0, "its streets");
    }

    @Test
    void eachRoofChoiceBuildsTheRoofItNamesAndTheStylesIndexTheirEnums() throws Exception {
        // For each roof index i from 0 to 5, a fresh screen's roof button is pressed i times, so
        // the shown name must match RoofType.values()[i] and the chat line.
        for (int i = 0; i < 6; i++) {
            BuildingConfigScreen.open();
            for (int k = 0; k < i; k++) cycle(1).onPress();
            String roof = shown(20, 132);
            ((Button) widget("GENERATE BUILDING")).onPress();
            frames(1);
            assertEquals(ArnisBuildingConfig.RoofType.values()[i].name(), roof.toUpperCase());
            assertTrue(chat.get(chat.size() - 1).contains("F " + roof.toUpperCase() + " at"), chat.get(chat.size() - 1));
        }
        // Depth style and city style go to the server as indices into these enums and constants.
        BuildingConfigScreen.open();
        Button depth = cycle(2);
        // The first check, before any press, expects index 1, so the screen opens on the second
        // depth style; after eight presses i % 9 is 0, so the cycle wraps after nine styles.
        // endsWith lets the shown label be the tail of the enum name.
        for (int i = 1; i <= 9; i++) {
            String style = ArnisBuildingConfig.WallDepthStyle.values()[i % 9].name();
            assertTrue(style.endsWith(shown(20, 154).toUpperCase()), style + " shown as " + shown(20, 154));
            depth.onPress();
        }
        ((Button) widget("City Generation")).onPress();
        for (int i = 0; i < 5; i++) {
            // On the city tab cycle(1) is the style button; each shown style, uppercased, names a
            // static STYLE_ field of ArnisCity whose value must equal its position, 0 to 4.
            assertEquals(i, ArnisCity.class.getField("STYLE_" + shown(30, 220).toUpperCase()).getInt(null));
            cycle(1).onPress();
        }
    }

    @Test
    void emptyOrNonNumericBoxesFallBackAndParsedNumbersPassOn() {
        BuildingConfigScreen.open();
        List<EditBox> boxes = mc.screen.children().stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w).toList();
        // Non-numeric, empty and negative text go into the first three boxes, and the chat must
        // still report a 10x8x1 building.
        boxes.get(0).setValue("abc");
        boxes.get(1).setValue("");
        boxes.get(2).setValue("-4");
        ((Button) widget("GENERATE BUILDING")).onPress();
        frames(1);
        assertTrue(chat.get(chat.size() - 1).startsWith("[Arnis] Built 10x8x1F "), chat.get(chat.size() - 1));
    }

    @Test
    void aPlayerWhoIsNoGamemasterBuildsNothingFromTheScreen() {
        // With permissions at 0, all three generate presses below must be refused.
        game.player.setPermissions(new PermissionSet(0));
        BuildingConfigScreen.open();
        ((Button) widget("GENERATE BUILDING")).onPress();
        BuildingConfigScreen.open();
        ((Button) widget("City Generation")).onPress();
        ((Button) widget("GENERATE CITY")).onPress();
        frames(1);
        // Refused requests leave no chat line, and no grass or cobblestone appears at y 64 over
        // 0..40 on x and z.
        assertTrue(chat.isEmpty(), chat.toString());
        assertEquals(0, count(new BlockPos(0, 64, 0), new BlockPos(40, 64, 40), "minecraft:grass_block")
                + count(new BlockPos(0, 64, 0), new BlockPos(40, 64, 40), "minecraft:cobblestone"));
    }
}
