/*
 * Shared holders for the mod's items, assigned during platform registration
 * (FabricRegistration.init on Fabric). Each field stays null until then, so calling get() on one
 * earlier throws a NullPointerException.
 */
package com.milelor.waterbending;

import com.milelor.waterbending.item.AshwalkerOfficialSealItem;
import com.milelor.waterbending.item.BuildingToolItem;
import com.milelor.waterbending.item.StoneTabletItem;
import com.milelor.waterbending.item.TidebornPracticeTagItem;
import com.milelor.waterbending.item.TranslationLensItem;
import com.milelor.waterbending.item.WaterBendingScrollItem;
import com.milelor.waterbending.item.WellspringShardItem;

import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;

/**
 * Holders for every item added by Waterbending.
 */
public class ModItems {
    /**
     * The scroll's holder also supplies the creative tab's icon, and the scroll is the first item
     * in the tab's list.
     */
    public static Supplier<WaterBendingScrollItem> WATERBENDING_SCROLL;
    public static Supplier<StoneTabletItem> STONE_TABLET;
    public static Supplier<TranslationLensItem> TRANSLATION_LENS;
    /**
     * On Fabric, the practice tag and the seal are the only standalone items registered without
     * stacksTo(1).
     */
    public static Supplier<TidebornPracticeTagItem> TIDEBORN_PRACTICE_TAG;
    public static Supplier<AshwalkerOfficialSealItem> ASHWALKER_OFFICIAL_SEAL;
    public static Supplier<WellspringShardItem> WELLSPRING_SHARD;
    public static Supplier<BuildingToolItem> BUILDING_TOOL;
    /**
     * One block item per decorative block in ModBlocks, each placing that block; the water blocks
     * have none.
     */
    public static Supplier<BlockItem> TIDEBORN_DRAINAGE_GLYPH_ITEM;
    /**
     * On Fabric, each of these is registered under its block's own id.
     */
    public static Supplier<BlockItem> TIDEBORN_CONDUIT_STONE_ITEM;
    public static Supplier<BlockItem> TIDEBORN_INSCRIPTION_ITEM;
    public static Supplier<BlockItem> ASHWALKER_BRICK_ITEM;
    public static Supplier<BlockItem> ASHWALKER_BRICK_CRACKED_ITEM;
    public static Supplier<BlockItem> ASHWALKER_BRICK_MOSSY_ITEM;
    public static Supplier<BlockItem> TIDEBORN_CHANNEL_ITEM;
    public static Supplier<BlockItem> TIDEBORN_CHANNEL_CORNER_ITEM;
    public static Supplier<BlockItem> WELLSPRING_RIM_ITEM;
}
