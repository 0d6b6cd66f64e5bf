/*
 * Registers the mod's entity types, fluids, blocks, items, creative tab, structure types and
 * structure piece types straight into the vanilla registries. Each returned holder is stored in
 * the shared static fields that the rest of the mod reads, and those fields stay null until init
 * runs. Every helper funnels into register, which adds the value under a waterbending id and wraps
 * the registered object in a constant supplier. The sections run in dependency order: fluids come
 * before the liquid blocks built around them, and blocks come before the block items that read
 * them.
 */
package com.milelor.waterbending.fabric;

import com.milelor.waterbending.ModCreativeTabs;
import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.ModItems;
import com.milelor.waterbending.entity.MegaTornadoEntity;
import com.milelor.waterbending.entity.WaterHealEntity;
import com.milelor.waterbending.entity.WaterProjectileEntity;
import com.milelor.waterbending.entity.WaterSphereEntity;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.entity.WaterTornadoEntity;
import com.milelor.waterbending.fluid.BendTrailWaterBlock;
import com.milelor.waterbending.fluid.BendTrailWaterFluid;
import com.milelor.waterbending.fluid.BendWaterBlock;
import com.milelor.waterbending.fluid.BendWaterFluid;
import com.milelor.waterbending.fluid.TornadoWaterBlock;
import com.milelor.waterbending.init.ModBlocks;
import com.milelor.waterbending.init.ModFluids;
import com.milelor.waterbending.item.AshwalkerOfficialSealItem;
import com.milelor.waterbending.item.BuildingToolItem;
import com.milelor.waterbending.item.StoneTabletItem;
import com.milelor.waterbending.item.TidebornPracticeTagItem;
import com.milelor.waterbending.item.TranslationLensItem;
import com.milelor.waterbending.item.WaterBendingScrollItem;
import com.milelor.waterbending.item.WellspringShardItem;
import com.milelor.waterbending.worldgen.ModStructurePieces;
import com.milelor.waterbending.worldgen.ModStructures;
import com.milelor.waterbending.worldgen.structure.NbtTemplatePiece;
import com.milelor.waterbending.worldgen.structure.archive.ArchivePiece;
import com.milelor.waterbending.worldgen.structure.archive.ArchiveStructure;
import com.milelor.waterbending.worldgen.structure.chamber.BrokenCisternPiece;
import com.milelor.waterbending.worldgen.structure.chamber.ChannelMazePiece;
import com.milelor.waterbending.worldgen.structure.chamber.StillPoolPiece;
import com.milelor.waterbending.worldgen.structure.chamber.TrainingChambersStructure;
import com.milelor.waterbending.worldgen.structure.city.AshwalkerCityStructure;
import com.milelor.waterbending.worldgen.structure.city.CityBuildingPiece;
import com.milelor.waterbending.worldgen.structure.city.CityPlazaPiece;
import com.milelor.waterbending.worldgen.structure.city.CityStreetPiece;
import com.milelor.waterbending.worldgen.structure.city.CityWallPiece;
import com.milelor.waterbending.worldgen.structure.elder.ElderAntechamberPiece;
import com.milelor.waterbending.worldgen.structure.elder.ElderChamberPiece;
import com.milelor.waterbending.worldgen.structure.elder.ElderChambersStructure;
import com.milelor.waterbending.worldgen.structure.elder.ElderShaftPiece;
import com.milelor.waterbending.worldgen.structure.riverbed.DryRiverbedPiece;
import com.milelor.waterbending.worldgen.structure.riverbed.DryRiverbedStructure;
import com.milelor.waterbending.worldgen.structure.scattered.AqueductFragmentPiece;
import com.milelor.waterbending.worldgen.structure.scattered.ScatteredFeatureStructure;
import com.milelor.waterbending.worldgen.structure.scattered.SurveyStakePiece;
import com.milelor.waterbending.worldgen.structure.wellspring.WellspringAntechamberPiece;
import com.milelor.waterbending.worldgen.structure.wellspring.WellspringBasinPiece;
import com.milelor.waterbending.worldgen.structure.wellspring.WellspringStructure;

import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.PushReaction;

/**
 * Fabric's twin of NeoForgeRegistration: the same ids, properties and order, registered straight
 * into the vanilla registries, with each holder in ModEntities, ModFluids, ModBlocks, ModItems,
 * ModCreativeTabs, ModStructures and ModStructurePieces assigned as its entry is registered. The
 * NeoForge fluid types have no counterpart here, so ModFluids' type holders stay null on Fabric.
 */
public class FabricRegistration {

    /**
     * Everything is built and registered eagerly in one pass. A holder read by a later factory (a
     * fluid for a liquid block, a block for its item) must already be assigned when that line
     * runs, or get() on the still-null field throws NullPointerException.
     */
    public static void init() {
        // ---- Entity Types ----
        ModEntities.WATER_STREAM = entity("water_stream", EntityType.Builder.of(WaterStreamEntity::new, MobCategory.MISC)
                .sized(0.1f, 0.1f).clientTrackingRange(64).updateInterval(1));
        // Heal, like the stream, sphere and tornado, has a 0.1 by 0.1 box. updateInterval(1) syncs
        // its position to tracking clients every tick rather than at a coarser interval.
        ModEntities.WATER_HEAL = entity("water_heal", EntityType.Builder.of(WaterHealEntity::new, MobCategory.MISC)
                .sized(0.1f, 0.1f).clientTrackingRange(64).updateInterval(1));
        // The projectile is the only entity with a 0.5 by 0.5 box, five times wider than the
        // others' 0.1.
        ModEntities.WATER_PROJECTILE = entity("water_projectile", EntityType.Builder.of(WaterProjectileEntity::new, MobCategory.MISC)
                .sized(0.5f, 0.5f).clientTrackingRange(64).updateInterval(1));
        ModEntities.WATER_SPHERE = entity("water_sphere", EntityType.Builder.of(WaterSphereEntity::new, MobCategory.MISC)
                .sized(0.1f, 0.1f).clientTrackingRange(64).updateInterval(1));
        ModEntities.WATER_TORNADO = entity("water_tornado", EntityType.Builder.of(WaterTornadoEntity::new, MobCategory.MISC)
                .sized(0.1f, 0.1f).clientTrackingRange(64).updateInterval(1));
        // The mega tornado's tracking range is 128, twice the 64 the other five use, so clients
        // keep receiving it from further away.
        ModEntities.MEGA_TORNADO = entity("mega_tornado", EntityType.Builder.of(MegaTornadoEntity::new, MobCategory.MISC)
                .sized(0.1f, 0.1f).clientTrackingRange(128).updateInterval(1));

        // ---- Fluids ----
        // All four must be in place before the liquid blocks below are built around them.
        ModFluids.BEND_WATER_SOURCE = register(BuiltInRegistries.FLUID, "bend_water", new BendWaterFluid.Source());
        // Each fluid is registered in a source form and a flowing form under separate ids; the
        // liquid blocks below take only the source forms.
        ModFluids.BEND_WATER_FLOWING = register(BuiltInRegistries.FLUID, "flowing_bend_water", new BendWaterFluid.Flowing());
        ModFluids.BEND_TRAIL_WATER_SOURCE = register(BuiltInRegistries.FLUID, "bend_trail_water", new BendTrailWaterFluid.Source());
        ModFluids.BEND_TRAIL_WATER_FLOWING = register(BuiltInRegistries.FLUID, "flowing_bend_trail_water", new BendTrailWaterFluid.Flowing());

        // ---- Blocks ----
        ModBlocks.BEND_WATER_BLOCK = block("bend_water", props -> new BendWaterBlock(ModFluids.BEND_WATER_SOURCE.get(), props),
                BlockBehaviour.Properties.of().noCollision().replaceable().liquid()
                        .pushReaction(PushReaction.DESTROY).noLootTable().strength(100));
        // Unlike bend water, the trail block leaves out replaceable(), so placing a block into it
        // does not simply overwrite it. On all three water blocks, strength(100) makes them very
        // slow to break, noLootTable makes breaking them drop nothing, and PushReaction.DESTROY
        // makes a piston push break them.
        ModBlocks.BEND_TRAIL_WATER_BLOCK = block("bend_trail_water", props -> new BendTrailWaterBlock(ModFluids.BEND_TRAIL_WATER_SOURCE.get(), props),
                BlockBehaviour.Properties.of().noCollision().liquid()
                        .pushReaction(PushReaction.DESTROY).noLootTable().strength(100));
        // Tornado water is built from properties alone and is not marked liquid(), so it needs
        // none of the fluids above. noTerrainParticles turns off the terrain particles vanilla
        // would spawn from it.
        ModBlocks.TORNADO_WATER_BLOCK = block("tornado_water", TornadoWaterBlock::new,
                BlockBehaviour.Properties.of().noCollision().noLootTable()
                        .pushReaction(PushReaction.DESTROY).strength(100).noTerrainParticles());
        // Seven decorative blocks use deepslateProps unchanged; the two light-emitting ones chain
        // lightLevel onto their own fresh copy.
        ModBlocks.TIDEBORN_DRAINAGE_GLYPH = block("tideborn_drainage_glyph", Block::new, deepslateProps());
        // lightLevel(s -> 4) ignores the state, so every state of the conduit stone emits light
        // level 4.
        ModBlocks.TIDEBORN_CONDUIT_STONE = block("tideborn_conduit_stone", Block::new, deepslateProps().lightLevel(s -> 4));
        ModBlocks.TIDEBORN_INSCRIPTION = block("tideborn_inscription", Block::new, deepslateProps());
        ModBlocks.ASHWALKER_BRICK = block("ashwalker_brick", Block::new, deepslateProps());
        ModBlocks.ASHWALKER_BRICK_CRACKED = block("ashwalker_brick_cracked", Block::new, deepslateProps());
        ModBlocks.ASHWALKER_BRICK_MOSSY = block("ashwalker_brick_mossy", Block::new, deepslateProps());
        ModBlocks.TIDEBORN_CHANNEL = block("tideborn_channel", Block::new, deepslateProps());
        ModBlocks.TIDEBORN_CHANNEL_CORNER = block("tideborn_channel_corner", Block::new, deepslateProps());
        // The rim emits light level 3, one below the conduit stone.
        ModBlocks.WELLSPRING_RIM = block("wellspring_rim", Block::new, deepslateProps().lightLevel(s -> 3));

        // ---- Items ----
        ModItems.WATERBENDING_SCROLL = item("waterbending_scroll", WaterBendingScrollItem::new, props -> props.stacksTo(1));
        // Like the scroll, lens, shard and building tool, the tablet is capped at one per slot by
        // stacksTo(1).
        ModItems.STONE_TABLET = item("stone_tablet", StoneTabletItem::new, props -> props.stacksTo(1));
        ModItems.TRANSLATION_LENS = item("translation_lens", TranslationLensItem::new, props -> props.stacksTo(1));
        // props -> props leaves Item.Properties at its default, so the practice tag and the seal
        // below stack to 64.
        ModItems.TIDEBORN_PRACTICE_TAG = item("tideborn_practice_tag", TidebornPracticeTagItem::new, props -> props);
        ModItems.ASHWALKER_OFFICIAL_SEAL = item("ashwalker_official_seal", AshwalkerOfficialSealItem::new, props -> props);
        ModItems.WELLSPRING_SHARD = item("wellspring_shard", WellspringShardItem::new, props -> props.stacksTo(1));
        ModItems.BUILDING_TOOL = item("building_tool", BuildingToolItem::new, props -> props.stacksTo(1));

        // Only the nine decorative blocks get an item, each under its block's id.
        ModItems.TIDEBORN_DRAINAGE_GLYPH_ITEM = blockItem("tideborn_drainage_glyph", ModBlocks.TIDEBORN_DRAINAGE_GLYPH);
        // blockItem calls block.get() while it builds, so these lines depend on the Blocks section
        // having already assigned each ModBlocks holder.
        ModItems.TIDEBORN_CONDUIT_STONE_ITEM = blockItem("tideborn_conduit_stone", ModBlocks.TIDEBORN_CONDUIT_STONE);
        ModItems.TIDEBORN_INSCRIPTION_ITEM = blockItem("tideborn_inscription", ModBlocks.TIDEBORN_INSCRIPTION);
        ModItems.ASHWALKER_BRICK_ITEM = blockItem("ashwalker_brick", ModBlocks.ASHWALKER_BRICK);
        ModItems.ASHWALKER_BRICK_CRACKED_ITEM = blockItem("ashwalker_brick_cracked", ModBlocks.ASHWALKER_BRICK_CRACKED);
        ModItems.ASHWALKER_BRICK_MOSSY_ITEM = blockItem("ashwalker_brick_mossy", ModBlocks.ASHWALKER_BRICK_MOSSY);
        ModItems.TIDEBORN_CHANNEL_ITEM = blockItem("tideborn_channel", ModBlocks.TIDEBORN_CHANNEL);
        ModItems.TIDEBORN_CHANNEL_CORNER_ITEM = blockItem("tideborn_channel_corner", ModBlocks.TIDEBORN_CHANNEL_CORNER);
        ModItems.WELLSPRING_RIM_ITEM = blockItem("wellspring_rim", ModBlocks.WELLSPRING_RIM);

        // ---- Creative Tab ----
        // Vanilla's tab builder wants a row and column; Fabric's builder places the tab itself.
        ModCreativeTabs.WATERBENDING_TAB = register(BuiltInRegistries.CREATIVE_MODE_TAB, "waterbending_tab", FabricItemGroup.builder()
                .title(Component.translatable("itemGroup.waterbending"))
                .icon(() -> ModItems.WATERBENDING_SCROLL.get().getDefaultInstance())
                .displayItems((params, output) -> {
                    // Same order as the NeoForge tab.
                    output.accept(ModItems.WATERBENDING_SCROLL.get());
                    // These get() calls run when the tab's contents are built, not when the tab is
                    // registered, so they read holders that are already assigned.
                    output.accept(ModItems.STONE_TABLET.get());
                    output.accept(ModItems.TRANSLATION_LENS.get());
                    output.accept(ModItems.TIDEBORN_PRACTICE_TAG.get());
                    output.accept(ModItems.ASHWALKER_OFFICIAL_SEAL.get());
                    output.accept(ModItems.WELLSPRING_SHARD.get());
                    output.accept(ModItems.BUILDING_TOOL.get());
                    // The block items follow the seven standalone items, in the same order as
                    // their blocks were registered.
                    output.accept(ModItems.TIDEBORN_DRAINAGE_GLYPH_ITEM.get());
                    output.accept(ModItems.TIDEBORN_CONDUIT_STONE_ITEM.get());
                    output.accept(ModItems.TIDEBORN_INSCRIPTION_ITEM.get());
                    output.accept(ModItems.ASHWALKER_BRICK_ITEM.get());
                    output.accept(ModItems.ASHWALKER_BRICK_CRACKED_ITEM.get());
                    output.accept(ModItems.ASHWALKER_BRICK_MOSSY_ITEM.get());
                    output.accept(ModItems.TIDEBORN_CHANNEL_ITEM.get());
                    output.accept(ModItems.TIDEBORN_CHANNEL_CORNER_ITEM.get());
                    output.accept(ModItems.WELLSPRING_RIM_ITEM.get());
                }).build());

        // ---- Structure Types ----
        ModStructures.SCATTERED_FEATURE = register(BuiltInRegistries.STRUCTURE_TYPE, "scattered_feature", () -> ScatteredFeatureStructure.CODEC);
        // StructureType has a single method that returns the codec, so each lambda is itself the
        // registered structure type. The codec is read from the structure class only when that
        // method is called.
        ModStructures.DRY_RIVERBED = register(BuiltInRegistries.STRUCTURE_TYPE, "dry_riverbed", () -> DryRiverbedStructure.CODEC);
        ModStructures.TRAINING_CHAMBERS = register(BuiltInRegistries.STRUCTURE_TYPE, "training_chambers", () -> TrainingChambersStructure.CODEC);
        ModStructures.ASHWALKER_CITY = register(BuiltInRegistries.STRUCTURE_TYPE, "ashwalker_city", () -> AshwalkerCityStructure.CODEC);
        ModStructures.ARCHIVE = register(BuiltInRegistries.STRUCTURE_TYPE, "archive", () -> ArchiveStructure.CODEC);
        ModStructures.ELDER_CHAMBERS = register(BuiltInRegistries.STRUCTURE_TYPE, "elder_chambers", () -> ElderChambersStructure.CODEC);
        ModStructures.WELLSPRING = register(BuiltInRegistries.STRUCTURE_TYPE, "wellspring", () -> WellspringStructure.CODEC);

        // ---- Structure Pieces ----
        ModStructurePieces.NBT_TEMPLATE_PIECE = piece("nbt_template", NbtTemplatePiece::new);
        // ContextlessType is vanilla's piece type whose loader receives only the saved tag, so
        // each constructor here must rebuild its piece from that tag alone.
        ModStructurePieces.SURVEY_STAKE = piece("survey_stake", SurveyStakePiece::new);
        ModStructurePieces.AQUEDUCT_FRAGMENT = piece("aqueduct_fragment", AqueductFragmentPiece::new);
        // The riverbed and archive piece ids keep a _piece suffix that the other piece ids drop.
        // The registry is keyed by these ids, so changing one leaves data saved under the old id
        // with no match.
        ModStructurePieces.DRY_RIVERBED_PIECE = piece("dry_riverbed_piece", DryRiverbedPiece::new);
        ModStructurePieces.STILL_POOL_PIECE = piece("still_pool", StillPoolPiece::new);
        ModStructurePieces.CHANNEL_MAZE_PIECE = piece("channel_maze", ChannelMazePiece::new);
        ModStructurePieces.BROKEN_CISTERN_PIECE = piece("broken_cistern", BrokenCisternPiece::new);
        ModStructurePieces.CITY_PLAZA_PIECE = piece("city_plaza", CityPlazaPiece::new);
        ModStructurePieces.CITY_BUILDING_PIECE = piece("city_building", CityBuildingPiece::new);
        ModStructurePieces.CITY_STREET_PIECE = piece("city_street", CityStreetPiece::new);
        ModStructurePieces.CITY_WALL_PIECE = piece("city_wall", CityWallPiece::new);
        ModStructurePieces.ARCHIVE_PIECE = piece("archive_piece", ArchivePiece::new);
        ModStructurePieces.ELDER_SHAFT_PIECE = piece("elder_shaft", ElderShaftPiece::new);
        ModStructurePieces.ELDER_ANTECHAMBER_PIECE = piece("elder_antechamber", ElderAntechamberPiece::new);
        ModStructurePieces.ELDER_CHAMBER_PIECE = piece("elder_chamber", ElderChamberPiece::new);
        ModStructurePieces.WELLSPRING_ANTECHAMBER_PIECE = piece("wellspring_antechamber", WellspringAntechamberPiece::new);
        ModStructurePieces.WELLSPRING_BASIN_PIECE = piece("wellspring_basin", WellspringBasinPiece::new);
    }

    /**
     * A fresh Properties object on every call, as in NeoForgeRegistration, so lightLevel() on one
     * block never reaches the others.
     */
    private static BlockBehaviour.Properties deepslateProps() {
        // Hardness 1.5 and blast resistance 6.0; requiresCorrectToolForDrops makes the block drop
        // nothing unless it is mined with a suitable tool.
        return BlockBehaviour.Properties.of()
                .strength(1.5f, 6.0f).requiresCorrectToolForDrops()
                .sound(SoundType.DEEPSLATE);
    }

    /**
     * Builds the namespaced id that every helper registers under; for example,
     * id("wellspring_rim") yields waterbending:wellspring_rim.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("waterbending", path);
    }

    /**
     * Registers the value under "waterbending:<path>" and hands back a holder for it; the value
     * exists already, so the holder never has to wait for it.
     */
    private static <V, T extends V> Supplier<T> register(Registry<V> registry, String path, T value) {
        // Registry.register returns the value it added, and that object is what the holder
        // captures.
        T registered = Registry.register(registry, id(path), value);
        // The holder is a constant lambda over that object, so every get() returns the same
        // instance without looking in the registry.
        return () -> registered;
    }

    /**
     * Entity types are built here, at registration time, from the builder passed in.
     */
    private static <T extends Entity> Supplier<EntityType<T>> entity(String path, EntityType.Builder<T> builder) {
        // The same id feeds both the ResourceKey handed to build and the registry entry, so the
        // type and its entry carry one name.
        return register(BuiltInRegistries.ENTITY_TYPE, path, builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id(path))));
    }

    // Block and item properties must carry their registry key before the block or item is built.
    private static <T extends Block> Supplier<T> block(String path, Function<BlockBehaviour.Properties, T> factory, BlockBehaviour.Properties props) {
        // For bend_water, the key is waterbending:bend_water in the block registry, and the
        // factory wraps the already-registered fluid source around these props.
        return register(BuiltInRegistries.BLOCK, path, factory.apply(props.setId(ResourceKey.create(Registries.BLOCK, id(path)))));
    }

    /**
     * The customiser first adjusts a fresh Item.Properties (for example, stack size), then setId
     * adds the item key, and only then does the factory build the item.
     */
    private static <T extends Item> Supplier<T> item(String path, Function<Item.Properties, T> factory, UnaryOperator<Item.Properties> props) {
        return register(BuiltInRegistries.ITEM, path, factory.apply(props.apply(new Item.Properties()).setId(ResourceKey.create(Registries.ITEM, id(path)))));
    }

    /**
     * block.get() runs inside the factory, which item applies at once, so the block holder must be
     * assigned before this is called; the item itself gets default properties.
     */
    private static Supplier<BlockItem> blockItem(String path, Supplier<Block> block) {
        return item(path, props -> new BlockItem(block.get(), props), props -> props);
    }

    /**
     * A piece type needs no building, so it is registered exactly as given.
     */
    private static Supplier<StructurePieceType> piece(String path, StructurePieceType.ContextlessType type) {
        return register(BuiltInRegistries.STRUCTURE_PIECE, path, type);
    }
}
