/*
 * Item checks shared by both loaders: the creative tab's contents and order, the stone tablet's
 * messages, the shard's particles near a rim, tooltips, and the server ignoring an ability when
 * there is no scroll. hold gives an item through /give and selects the slot it landed in; chat
 * records each message sent to the player; wisps counts the flame particles the level sends over a
 * number of ticks. Each test starts from a new Game made from the loader that the subclass loaded.
 */
package com.milelor.waterbending.item;

import com.milelor.waterbending.ModCreativeTabs;
import com.milelor.waterbending.ModItems;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.init.ModBlocks;
import com.milelor.waterbending.network.WaterBendPayload;
import com.milelor.waterbending.platform.Services;

import host.Game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The items as a player uses them in the launcher: given with /give, held, used with the client
 * then the server use, ticked in the inventory; the creative tab. Run on each loader.
 */
abstract class ItemsTest {

    static Game.Loader loader;
    Game game;
    /**
     * JUnit creates a new test instance for each test method by default, so this list starts empty
     * in every test.
     */
    final List<String> chat = new ArrayList<>();

    @BeforeEach
    void newWorld() {
        game = new Game(loader);
        // Records every message the player receives as plain text.
        game.player.setMessageCallback(message -> chat.add(message.getString()));
    }

    /** Gives the item with the host's /give and holds it; the slot it went to. */
    int hold(String id) {
        // The give must succeed (result 1) before the scan below, which walks the slots from 0
        // until it meets the item.
        assertEquals(1, game.runCommand("give waterbending:" + id));
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse("waterbending:" + id));
        int slot = 0;
        while (!game.player.getInventory().getItem(slot).is(item)) slot++;
        game.player.getInventory().setSelectedSlot(slot);
        return slot;
    }

    /**
     * Builds a fresh stack and collects each tooltip line as plain text, using an empty context,
     * the default display and the normal flag.
     */
    static List<String> tooltip(Item item) {
        List<String> lines = new ArrayList<>();
        item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                line -> lines.add(line.getString()), TooltipFlag.NORMAL);
        return lines;
    }

    @Test
    void theCreativeTabListsTheSixteenItemsInRegistrationOrder() {
        // Comparing whole lists checks both which items appear and that the tab lists them in the
        // registry's order.
        List<String> registered = BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals("waterbending")).map(Object::toString).toList();
        List<String> listed = ModCreativeTabs.WATERBENDING_TAB.get().getDisplayItems().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList();
        assertEquals(16, listed.size());
        assertEquals(registered, listed);
    }

    @Test
    void theStoneTabletIsReadOnlyWithTheLensInTheOffhand() {
        hold("stone_tablet");
        // The item is used from the client, so the reply must arrive once from the server and not
        // a second time.
        game.startClient(false);
        game.client.useHeldItem();
        assertEquals(2, chat.size(), "sent once, by the server: " + chat);
        assertTrue(chat.get(0).startsWith("[Ancient Tablet] ⸻"));
        assertTrue(chat.get(1).contains("Perhaps a lens could help"));

        chat.clear();
        // Slot 20 is in the main inventory, not in a hand, so the tablet stays untranslated.
        game.player.getInventory().setItem(20, new ItemStack(ModItems.TRANSLATION_LENS.get()));
        game.client.useHeldItem();
        assertTrue(chat.get(0).startsWith("[Ancient Tablet]"), "a lens in the inventory does not translate");

        chat.clear();
        // With the lens in the offhand, the tablet sends its one translated line instead of the
        // two untranslated ones.
        game.player.getInventory().setItem(Inventory.SLOT_OFFHAND, new ItemStack(ModItems.TRANSLATION_LENS.get()));
        game.client.useHeldItem();
        assertEquals(List.of("[Translated Tablet] The water remembers. When the city fell, the springs were sealed. "
                + "Find the shards. Restore the flow. The tide will answer."), chat);
    }

    int wisps(int ticks) {
        ServerLevel level = game.level;
        // Cleared first so that only particles sent during these ticks are counted.
        level.sentParticles.clear();
        for (int i = 0; i < ticks; i++) game.tick();
        return (int) level.sentParticles.stream().filter(p -> p.particle() == ParticleTypes.SOUL_FIRE_FLAME).count();
    }

    @Test
    void theShardGivesOffAWispEveryTenTicksNearAWellspringRimAndAlwaysGlints() {
        int shard = hold("wellspring_shard");
        assertTrue(game.player.getMainHandItem().isFoil());
        assertEquals(0, wisps(30), "no rim in reach");

        // The rim goes 5 blocks east, 1 down and 5 north of the player; 30 ticks must then give 3
        // wisps, one every ten ticks.
        BlockPos rim = game.player.blockPosition().offset(5, -1, -5);
        game.level.setBlock(rim, ModBlocks.WELLSPRING_RIM.get().defaultBlockState(), 3);
        assertEquals(3, wisps(30));
        // Selecting the next slot keeps the shard in the inventory but takes it out of the hand.
        game.player.getInventory().setSelectedSlot(shard + 1);
        assertEquals(0, wisps(30), "only in a hand");
        game.player.getInventory().setSelectedSlot(shard);
        // The rim moves one block further east, to 6 along x, and at that distance there must be
        // no wisps.
        game.level.setBlock(rim, Blocks.STONE.defaultBlockState(), 3);
        game.level.setBlock(rim.offset(1, 0, 0), ModBlocks.WELLSPRING_RIM.get().defaultBlockState(), 3);
        assertEquals(0, wisps(30), "six blocks away is out of reach");
    }

    @Test
    void tooltipsShowTheirLines() {
        assertEquals(List.of("A student's practice tag. The name is still legible.", "That feels important."),
                tooltip(ModItems.TIDEBORN_PRACTICE_TAG.get()));
        assertEquals(List.of("A stone tablet covered in ancient Tideborn script."), tooltip(ModItems.STONE_TABLET.get()));
        assertEquals(List.of("It pulls toward something below the city.", "Something that remembers being open."),
                tooltip(ModItems.WELLSPRING_SHARD.get()));
    }

    @Test
    void withoutTheScrollTheServerIgnoresAnAbility() {
        // Empties every slot so the player has no scroll; one tick lets the server receive the
        // payload and ignore it.
        for (int i = 0; i < game.player.getInventory().getContainerSize(); i++) game.player.getInventory().setItem(i, ItemStack.EMPTY);
        Services.NETWORK.sendToServer(new WaterBendPayload(new BlockPos(6, 63, 0), false));
        game.tick();
        assertTrue(game.level.getEntitiesOfClass(WaterStreamEntity.class, new AABB(BlockPos.ZERO).inflate(64)).isEmpty());
    }
}
