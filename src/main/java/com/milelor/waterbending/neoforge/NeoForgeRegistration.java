/*
 * Registers all of the mod's game objects with NeoForge: entity types, fluid types and fluids,
 * blocks, items, a creative tab, structure types and structure piece types. Each entry is added to
 * one of eight DeferredRegister instances by a static field initializer, so every entry exists as
 * an unresolved holder once the class is initialized, before any registry event fires. init
 * attaches each register to the mod event bus, then copies every holder into static fields of
 * ModEntities, ModFluids, ModBlocks, ModItems, ModCreativeTabs, ModStructures and
 * ModStructurePieces, through which other code reaches these objects. Suppliers run only when the
 * registry events fire, so no holder can be resolved with get() before then.
 */
package com.milelor.waterbending.neoforge;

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

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Holds only static state. The first call to init triggers class initialization, which runs every
 * field initializer below in textual order before init's body executes, so all registrations are
 * queued by the time the registers are attached to the bus.
 */
public class NeoForgeRegistration {

    /**
     * All registers share the namespace "waterbending", so each name passed to register becomes
     * waterbending:<name>. A name must be unique within one register but may repeat across
     * registers, as bend_water does for the fluid type, the source fluid and the block.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "waterbending");

    /**
     * The Blocks variant offers registerBlock, which takes a function from Properties to block
     * plus the Properties to feed it, so each block is built inside the registry event rather than
     * here.
     */
    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("waterbending");

    /**
     * The Items variant offers registerItem, with an optional function that adjusts the default
     * Properties, and registerSimpleBlockItem, used below to give each decorative block a
     * BlockItem.
     */
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("waterbending");

    private static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "waterbending");

    /**
     * FluidType lives in a NeoForge registry, not a vanilla one, which is why this key comes from
     * NeoForgeRegistries instead of Registries.
     */
    private static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.FLUID_TYPES, "waterbending");

    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "waterbending");

    private static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "waterbending");

    /**
     * Piece types are kept apart from structure types. Saved structure data names each piece by
     * its id in this register.
     */
    private static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "waterbending");

    // ---- Entity Types ----

    private static final DeferredHolder<EntityType<?>, EntityType<WaterStreamEntity>> WATER_STREAM =
            ENTITIES.register("water_stream", () -> EntityType.Builder.of(WaterStreamEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f).clientTrackingRange(64).updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("waterbending", "water_stream"))));

    /**
     * Every entity type is MobCategory.MISC with a client tracking range in chunks and an update
     * interval of 1, so clients get position updates every tick. The key given to build repeats
     * the namespace and path of the registration name.
     */
    private static final DeferredHolder<EntityType<?>, EntityType<WaterHealEntity>> WATER_HEAL =
            ENTITIES.register("water_heal", () -> EntityType.Builder.of(WaterHealEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f).clientTrackingRange(64).updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("waterbending", "water_heal"))));

    /**
     * The projectile alone gets a 0.5 by 0.5 hitbox, five times the 0.1 width and height of the
     * other types, so it collides with far more than they do.
     */
    private static final DeferredHolder<EntityType<?>, EntityType<WaterProjectileEntity>> WATER_PROJECTILE =
            ENTITIES.register("water_projectile", () -> EntityType.Builder.of(WaterProjectileEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).clientTrackingRange(64).updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("waterbending", "water_projectile"))));

    private static final DeferredHolder<EntityType<?>, EntityType<WaterSphereEntity>> WATER_SPHERE =
            ENTITIES.register("water_sphere", () -> EntityType.Builder.of(WaterSphereEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f).clientTrackingRange(64).updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("waterbending", "water_sphere"))));

    /**
     * The two tornado types share the tiny 0.1 box, so their hitbox is far smaller than any
     * visible effect their entity classes may render.
     */
    private static final DeferredHolder<EntityType<?>, EntityType<WaterTornadoEntity>> WATER_TORNADO =
            ENTITIES.register("water_tornado", () -> EntityType.Builder.of(WaterTornadoEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f).clientTrackingRange(64).updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("waterbending", "water_tornado"))));

    /**
     * The mega tornado doubles the tracking range to 128 chunks, so clients much farther away
     * still receive and render it.
     */
    private static final DeferredHolder<EntityType<?>, EntityType<MegaTornadoEntity>> MEGA_TORNADO =
            ENTITIES.register("mega_tornado", () -> EntityType.Builder.of(MegaTornadoEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f).clientTrackingRange(128).updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("waterbending", "mega_tornado"))));

    // ---- Fluid Types ----

    private static final DeferredHolder<FluidType, FluidType> BEND_WATER_TYPE =
            FLUID_TYPES.register("bend_water", () -> new FluidType(FluidType.Properties.create()
                    .density(1000).viscosity(1000).canSwim(true).canDrown(true).supportsBoating(true)));

    /**
     * Both fluid types carry identical properties: density and viscosity of 1000, and entities can
     * swim, drown and use boats in them. Changing one does not change the other, since each call
     * builds its own Properties.
     */
    private static final DeferredHolder<FluidType, FluidType> BEND_TRAIL_WATER_TYPE =
            FLUID_TYPES.register("bend_trail_water", () -> new FluidType(FluidType.Properties.create()
                    .density(1000).viscosity(1000).canSwim(true).canDrown(true).supportsBoating(true)));

    // ---- Fluids ----

    private static final DeferredHolder<Fluid, BendWaterFluid.Source> BEND_WATER_SOURCE =
            FLUIDS.register("bend_water", NeoForgeFluids.BendWaterSource::new);

    /**
     * Source and flowing forms are separate registry entries under different names. The
     * constructor references point into NeoForgeFluids, whose classes must be subtypes of the
     * types in the holder generics, such as BendWaterFluid.Flowing here.
     */
    private static final DeferredHolder<Fluid, BendWaterFluid.Flowing> BEND_WATER_FLOWING =
            FLUIDS.register("flowing_bend_water", NeoForgeFluids.BendWaterFlowing::new);

    /**
     * The trail fluid pair mirrors the bend water pair entry for entry, with the prefix flowing_
     * marking the flowing form.
     */
    private static final DeferredHolder<Fluid, BendTrailWaterFluid.Source> BEND_TRAIL_WATER_SOURCE =
            FLUIDS.register("bend_trail_water", NeoForgeFluids.BendTrailWaterSource::new);

    private static final DeferredHolder<Fluid, BendTrailWaterFluid.Flowing> BEND_TRAIL_WATER_FLOWING =
            FLUIDS.register("flowing_bend_trail_water", NeoForgeFluids.BendTrailWaterFlowing::new);

    // ---- Blocks ----

    private static final DeferredBlock<BendWaterBlock> BEND_WATER_BLOCK =
            BLOCKS.registerBlock("bend_water", props -> new BendWaterBlock(BEND_WATER_SOURCE.get(), props),
                    BlockBehaviour.Properties.of().noCollision().replaceable().liquid()
                            .pushReaction(PushReaction.DESTROY).noLootTable().strength(100));

    /**
     * Unlike bend_water, the trail block omits replaceable(), so placing another block into its
     * space does not simply overwrite it. Both liquid blocks call get() on their source fluid
     * holder inside the factory, so that holder must already be bound when the block factory runs.
     */
    private static final DeferredBlock<BendTrailWaterBlock> BEND_TRAIL_WATER_BLOCK =
            BLOCKS.registerBlock("bend_trail_water", props -> new BendTrailWaterBlock(BEND_TRAIL_WATER_SOURCE.get(), props),
                    BlockBehaviour.Properties.of().noCollision().liquid()
                            .pushReaction(PushReaction.DESTROY).noLootTable().strength(100));

    /**
     * Tornado water gets only the Properties, with no fluid and no liquid() flag. noCollision lets
     * entities pass through, noTerrainParticles stops particles when entities land or sprint on
     * it, and noLootTable means breaking it drops nothing. A strength of 100 is the value vanilla
     * uses for water.
     */
    private static final DeferredBlock<TornadoWaterBlock> TORNADO_WATER_BLOCK =
            BLOCKS.registerBlock("tornado_water", TornadoWaterBlock::new,
                    BlockBehaviour.Properties.of().noCollision().noLootTable()
                            .pushReaction(PushReaction.DESTROY).strength(100).noTerrainParticles());

    /**
     * Returns a fresh Properties on every call, so chaining lightLevel onto one result never
     * alters the others. Hardness 1.5 and blast resistance 6.0, together with
     * requiresCorrectToolForDrops, mean the block drops nothing unless mined with a suitable tool,
     * and it uses deepslate sounds.
     */
    private static BlockBehaviour.Properties deepslateProps() {
        return BlockBehaviour.Properties.of()
                .strength(1.5f, 6.0f).requiresCorrectToolForDrops()
                .sound(SoundType.DEEPSLATE);
    }

    private static final DeferredBlock<Block> TIDEBORN_DRAINAGE_GLYPH =
            BLOCKS.registerBlock("tideborn_drainage_glyph", Block::new, deepslateProps());

    /**
     * The light function ignores the block state and always returns 4, so the conduit stone glows
     * at level 4 in every state; the wellspring rim below returns 3.
     */
    private static final DeferredBlock<Block> TIDEBORN_CONDUIT_STONE =
            BLOCKS.registerBlock("tideborn_conduit_stone", Block::new,
                    deepslateProps().lightLevel(s -> 4));

    private static final DeferredBlock<Block> TIDEBORN_INSCRIPTION =
            BLOCKS.registerBlock("tideborn_inscription", Block::new, deepslateProps());

    /**
     * These decorative blocks are plain Block instances built from the same deepslate properties;
     * they differ only in registry name.
     */
    private static final DeferredBlock<Block> ASHWALKER_BRICK =
            BLOCKS.registerBlock("ashwalker_brick", Block::new, deepslateProps());

    private static final DeferredBlock<Block> ASHWALKER_BRICK_CRACKED =
            BLOCKS.registerBlock("ashwalker_brick_cracked", Block::new, deepslateProps());

    private static final DeferredBlock<Block> ASHWALKER_BRICK_MOSSY =
            BLOCKS.registerBlock("ashwalker_brick_mossy", Block::new, deepslateProps());

    private static final DeferredBlock<Block> TIDEBORN_CHANNEL =
            BLOCKS.registerBlock("tideborn_channel", Block::new, deepslateProps());

    private static final DeferredBlock<Block> TIDEBORN_CHANNEL_CORNER =
            BLOCKS.registerBlock("tideborn_channel_corner", Block::new, deepslateProps());

    /**
     * Level 3 is one below the conduit stone's light, so the rim is the dimmer of the two glowing
     * blocks.
     */
    private static final DeferredBlock<Block> WELLSPRING_RIM =
            BLOCKS.registerBlock("wellspring_rim", Block::new,
                    deepslateProps().lightLevel(s -> 3));

    // ---- Items ----

    private static final DeferredItem<WaterBendingScrollItem> WATERBENDING_SCROLL =
            ITEMS.registerItem("waterbending_scroll", WaterBendingScrollItem::new,
                    props -> props.stacksTo(1));

    /**
     * Most items here stack to one. The practice tag and the official seal pass no properties
     * function and so keep the default stack size.
     */
    private static final DeferredItem<StoneTabletItem> STONE_TABLET =
            ITEMS.registerItem("stone_tablet", StoneTabletItem::new,
                    props -> props.stacksTo(1));

    private static final DeferredItem<TranslationLensItem> TRANSLATION_LENS =
            ITEMS.registerItem("translation_lens", TranslationLensItem::new,
                    props -> props.stacksTo(1));

    /**
     * Without a properties function the item is built from the default Properties that
     * registerItem supplies.
     */
    private static final DeferredItem<TidebornPracticeTagItem> TIDEBORN_PRACTICE_TAG =
            ITEMS.registerItem("tideborn_practice_tag", TidebornPracticeTagItem::new);

    private static final DeferredItem<AshwalkerOfficialSealItem> ASHWALKER_OFFICIAL_SEAL =
            ITEMS.registerItem("ashwalker_official_seal", AshwalkerOfficialSealItem::new);

    private static final DeferredItem<WellspringShardItem> WELLSPRING_SHARD =
            ITEMS.registerItem("wellspring_shard", WellspringShardItem::new,
                    props -> props.stacksTo(1));

    private static final DeferredItem<BuildingToolItem> BUILDING_TOOL =
            ITEMS.registerItem("building_tool", BuildingToolItem::new,
                    props -> props.stacksTo(1));

    /**
     * Field order matters: registerSimpleBlockItem receives the DeferredBlock field itself, which
     * is non-null only because the block fields are declared above. Moving these item fields above
     * the blocks would pass null during static initialization. Each BlockItem takes its registry
     * name from its block.
     */
    private static final DeferredItem<net.minecraft.world.item.BlockItem> TIDEBORN_DRAINAGE_GLYPH_ITEM =
            ITEMS.registerSimpleBlockItem(TIDEBORN_DRAINAGE_GLYPH);

    private static final DeferredItem<net.minecraft.world.item.BlockItem> TIDEBORN_CONDUIT_STONE_ITEM =
            ITEMS.registerSimpleBlockItem(TIDEBORN_CONDUIT_STONE);

    private static final DeferredItem<net.minecraft.world.item.BlockItem> TIDEBORN_INSCRIPTION_ITEM =
            ITEMS.registerSimpleBlockItem(TIDEBORN_INSCRIPTION);

    private static final DeferredItem<net.minecraft.world.item.BlockItem> ASHWALKER_BRICK_ITEM =
            ITEMS.registerSimpleBlockItem(ASHWALKER_BRICK);

    private static final DeferredItem<net.minecraft.world.item.BlockItem> ASHWALKER_BRICK_CRACKED_ITEM =
            ITEMS.registerSimpleBlockItem(ASHWALKER_BRICK_CRACKED);

    private static final DeferredItem<net.minecraft.world.item.BlockItem> ASHWALKER_BRICK_MOSSY_ITEM =
            ITEMS.registerSimpleBlockItem(ASHWALKER_BRICK_MOSSY);

    private static final DeferredItem<net.minecraft.world.item.BlockItem> TIDEBORN_CHANNEL_ITEM =
            ITEMS.registerSimpleBlockItem(TIDEBORN_CHANNEL);

    private static final DeferredItem<net.minecraft.world.item.BlockItem> TIDEBORN_CHANNEL_CORNER_ITEM =
            ITEMS.registerSimpleBlockItem(TIDEBORN_CHANNEL_CORNER);

    /**
     * Every decorative block has exactly one BlockItem; the three fluid and tornado water blocks
     * have none, so they cannot be held or placed as items.
     */
    private static final DeferredItem<net.minecraft.world.item.BlockItem> WELLSPRING_RIM_ITEM =
            ITEMS.registerSimpleBlockItem(WELLSPRING_RIM);

    // ---- Creative Tab ----

    private static final DeferredHolder<CreativeModeTab, CreativeModeTab> WATERBENDING_TAB =
            CREATIVE_TABS.register("waterbending_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.waterbending"))
                    .icon(() -> WATERBENDING_SCROLL.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // The order of accept calls is the order the entries appear in the tab.
                        // These get() calls run only when the tab contents are built, after
                        // registration, so the holders are bound by then; the icon supplier above
                        // resolves lazily for the same reason.
                        output.accept(WATERBENDING_SCROLL.get());
                        output.accept(STONE_TABLET.get());
                        output.accept(TRANSLATION_LENS.get());
                        output.accept(TIDEBORN_PRACTICE_TAG.get());
                        output.accept(ASHWALKER_OFFICIAL_SEAL.get());
                        output.accept(WELLSPRING_SHARD.get());
                        output.accept(BUILDING_TOOL.get());
                        // Block items follow the standalone items, one per decorative block. A new
                        // item or block item needs its own accept line here to appear in the tab.
                        output.accept(TIDEBORN_DRAINAGE_GLYPH_ITEM.get());
                        output.accept(TIDEBORN_CONDUIT_STONE_ITEM.get());
                        output.accept(TIDEBORN_INSCRIPTION_ITEM.get());
                        output.accept(ASHWALKER_BRICK_ITEM.get());
                        output.accept(ASHWALKER_BRICK_CRACKED_ITEM.get());
                        output.accept(ASHWALKER_BRICK_MOSSY_ITEM.get());
                        output.accept(TIDEBORN_CHANNEL_ITEM.get());
                        output.accept(TIDEBORN_CHANNEL_CORNER_ITEM.get());
                        // No fluid, entity or tornado water entry is offered here, so those
                        // objects never appear in the tab.
                        output.accept(WELLSPRING_RIM_ITEM.get());
                    }).build());

    // ---- Structure Types ----

    private static final DeferredHolder<StructureType<?>, StructureType<ScatteredFeatureStructure>> SCATTERED_FEATURE =
            STRUCTURE_TYPES.register("scattered_feature", () -> () -> ScatteredFeatureStructure.CODEC);

    /**
     * StructureType is a single-method interface returning a codec, so the outer lambda is the
     * registry supplier and the inner lambda is the StructureType itself. Reading CODEC inside the
     * inner lambda defers initializing the structure class until the codec is first requested.
     */
    private static final DeferredHolder<StructureType<?>, StructureType<DryRiverbedStructure>> DRY_RIVERBED =
            STRUCTURE_TYPES.register("dry_riverbed", () -> () -> DryRiverbedStructure.CODEC);

    private static final DeferredHolder<StructureType<?>, StructureType<TrainingChambersStructure>> TRAINING_CHAMBERS =
            STRUCTURE_TYPES.register("training_chambers", () -> () -> TrainingChambersStructure.CODEC);

    private static final DeferredHolder<StructureType<?>, StructureType<AshwalkerCityStructure>> ASHWALKER_CITY =
            STRUCTURE_TYPES.register("ashwalker_city", () -> () -> AshwalkerCityStructure.CODEC);

    private static final DeferredHolder<StructureType<?>, StructureType<ArchiveStructure>> ARCHIVE =
            STRUCTURE_TYPES.register("archive", () -> () -> ArchiveStructure.CODEC);

    private static final DeferredHolder<StructureType<?>, StructureType<ElderChambersStructure>> ELDER_CHAMBERS =
            STRUCTURE_TYPES.register("elder_chambers", () -> () -> ElderChambersStructure.CODEC);

    private static final DeferredHolder<StructureType<?>, StructureType<WellspringStructure>> WELLSPRING =
            STRUCTURE_TYPES.register("wellspring", () -> () -> WellspringStructure.CODEC);

    // ---- Structure Pieces ----

    private static final DeferredHolder<StructurePieceType, StructurePieceType> NBT_TEMPLATE_PIECE =
            STRUCTURE_PIECES.register("nbt_template", () -> (StructurePieceType.ContextlessType) NbtTemplatePiece::new);

    /**
     * The cast to ContextlessType selects a piece constructor that takes only a CompoundTag and
     * adapts it to StructurePieceType's load method, which also receives a serialization context.
     * Each piece class must therefore offer such a constructor to be rebuilt from saved chunk
     * data.
     */
    private static final DeferredHolder<StructurePieceType, StructurePieceType> SURVEY_STAKE =
            STRUCTURE_PIECES.register("survey_stake", () -> (StructurePieceType.ContextlessType) SurveyStakePiece::new);

    /**
     * The id given here is what saved structure data refers to, so renaming an entry leaves pieces
     * saved under the old id without a type when an existing world loads.
     */
    private static final DeferredHolder<StructurePieceType, StructurePieceType> AQUEDUCT_FRAGMENT =
            STRUCTURE_PIECES.register("aqueduct_fragment", () -> (StructurePieceType.ContextlessType) AqueductFragmentPiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> DRY_RIVERBED_PIECE =
            STRUCTURE_PIECES.register("dry_riverbed_piece", () -> (StructurePieceType.ContextlessType) DryRiverbedPiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> STILL_POOL_PIECE =
            STRUCTURE_PIECES.register("still_pool", () -> (StructurePieceType.ContextlessType) StillPoolPiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> CHANNEL_MAZE_PIECE =
            STRUCTURE_PIECES.register("channel_maze", () -> (StructurePieceType.ContextlessType) ChannelMazePiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> BROKEN_CISTERN_PIECE =
            STRUCTURE_PIECES.register("broken_cistern", () -> (StructurePieceType.ContextlessType) BrokenCisternPiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> CITY_PLAZA_PIECE =
            STRUCTURE_PIECES.register("city_plaza", () -> (StructurePieceType.ContextlessType) CityPlazaPiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> CITY_BUILDING_PIECE =
            STRUCTURE_PIECES.register("city_building", () -> (StructurePieceType.ContextlessType) CityBuildingPiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> CITY_STREET_PIECE =
            STRUCTURE_PIECES.register("city_street", () -> (StructurePieceType.ContextlessType) CityStreetPiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> CITY_WALL_PIECE =
            STRUCTURE_PIECES.register("city_wall", () -> (StructurePieceType.ContextlessType) CityWallPiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> ARCHIVE_PIECE =
            STRUCTURE_PIECES.register("archive_piece", () -> (StructurePieceType.ContextlessType) ArchivePiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> ELDER_SHAFT_PIECE =
            STRUCTURE_PIECES.register("elder_shaft", () -> (StructurePieceType.ContextlessType) ElderShaftPiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> ELDER_ANTECHAMBER_PIECE =
            STRUCTURE_PIECES.register("elder_antechamber", () -> (StructurePieceType.ContextlessType) ElderAntechamberPiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> ELDER_CHAMBER_PIECE =
            STRUCTURE_PIECES.register("elder_chamber", () -> (StructurePieceType.ContextlessType) ElderChamberPiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> WELLSPRING_ANTECHAMBER_PIECE =
            STRUCTURE_PIECES.register("wellspring_antechamber", () -> (StructurePieceType.ContextlessType) WellspringAntechamberPiece::new);

    private static final DeferredHolder<StructurePieceType, StructurePieceType> WELLSPRING_BASIN_PIECE =
            STRUCTURE_PIECES.register("wellspring_basin", () -> (StructurePieceType.ContextlessType) WellspringBasinPiece::new);

    // ---- Registration ----

    public static void init(IEventBus modBus) {
        // Attaching a register to the mod bus only subscribes it to the registry event; no
        // supplier above has run yet. NeoForge fires the event once per registry, so the order of
        // these calls does not decide when each kind of entry is created.
        ENTITIES.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        FLUIDS.register(modBus);
        FLUID_TYPES.register(modBus);
        CREATIVE_TABS.register(modBus);
        STRUCTURE_TYPES.register(modBus);
        STRUCTURE_PIECES.register(modBus);

        // Wire ModEntities
        ModEntities.WATER_STREAM = WATER_STREAM;
        // Copies holder references, not resolved objects, into ModEntities. The copies point at
        // the same holders, so assigning them before the registry event is fine, and get() on them
        // works once the event has run. Code that reads these fields depends on init having run
        // first.
        ModEntities.WATER_HEAL = WATER_HEAL;
        ModEntities.WATER_PROJECTILE = WATER_PROJECTILE;
        ModEntities.WATER_SPHERE = WATER_SPHERE;
        ModEntities.WATER_TORNADO = WATER_TORNADO;
        ModEntities.MEGA_TORNADO = MEGA_TORNADO;

        // Wire ModFluids
        ModFluids.BEND_WATER_TYPE = BEND_WATER_TYPE;
        // The fluid types and both fluid pairs go to ModFluids under the same field names they
        // have here.
        ModFluids.BEND_TRAIL_WATER_TYPE = BEND_TRAIL_WATER_TYPE;
        ModFluids.BEND_WATER_SOURCE = BEND_WATER_SOURCE;
        ModFluids.BEND_WATER_FLOWING = BEND_WATER_FLOWING;
        ModFluids.BEND_TRAIL_WATER_SOURCE = BEND_TRAIL_WATER_SOURCE;
        ModFluids.BEND_TRAIL_WATER_FLOWING = BEND_TRAIL_WATER_FLOWING;

        // Wire ModBlocks
        ModBlocks.BEND_WATER_BLOCK = BEND_WATER_BLOCK;
        // All twelve block holders are copied, including the three fluid and tornado water blocks
        // that have no item.
        ModBlocks.BEND_TRAIL_WATER_BLOCK = BEND_TRAIL_WATER_BLOCK;
        ModBlocks.TORNADO_WATER_BLOCK = TORNADO_WATER_BLOCK;
        ModBlocks.TIDEBORN_DRAINAGE_GLYPH = TIDEBORN_DRAINAGE_GLYPH;
        ModBlocks.TIDEBORN_CONDUIT_STONE = TIDEBORN_CONDUIT_STONE;
        ModBlocks.TIDEBORN_INSCRIPTION = TIDEBORN_INSCRIPTION;
        ModBlocks.ASHWALKER_BRICK = ASHWALKER_BRICK;
        ModBlocks.ASHWALKER_BRICK_CRACKED = ASHWALKER_BRICK_CRACKED;
        ModBlocks.ASHWALKER_BRICK_MOSSY = ASHWALKER_BRICK_MOSSY;
        ModBlocks.TIDEBORN_CHANNEL = TIDEBORN_CHANNEL;
        ModBlocks.TIDEBORN_CHANNEL_CORNER = TIDEBORN_CHANNEL_CORNER;
        ModBlocks.WELLSPRING_RIM = WELLSPRING_RIM;

        // Wire ModItems
        ModItems.WATERBENDING_SCROLL = WATERBENDING_SCROLL;
        // Standalone items and the nine block items share ModItems, with the block items carrying
        // an _ITEM suffix.
        ModItems.STONE_TABLET = STONE_TABLET;
        ModItems.TRANSLATION_LENS = TRANSLATION_LENS;
        ModItems.TIDEBORN_PRACTICE_TAG = TIDEBORN_PRACTICE_TAG;
        ModItems.ASHWALKER_OFFICIAL_SEAL = ASHWALKER_OFFICIAL_SEAL;
        ModItems.WELLSPRING_SHARD = WELLSPRING_SHARD;
        ModItems.BUILDING_TOOL = BUILDING_TOOL;
        ModItems.TIDEBORN_DRAINAGE_GLYPH_ITEM = TIDEBORN_DRAINAGE_GLYPH_ITEM;
        ModItems.TIDEBORN_CONDUIT_STONE_ITEM = TIDEBORN_CONDUIT_STONE_ITEM;
        ModItems.TIDEBORN_INSCRIPTION_ITEM = TIDEBORN_INSCRIPTION_ITEM;
        ModItems.ASHWALKER_BRICK_ITEM = ASHWALKER_BRICK_ITEM;
        ModItems.ASHWALKER_BRICK_CRACKED_ITEM = ASHWALKER_BRICK_CRACKED_ITEM;
        ModItems.ASHWALKER_BRICK_MOSSY_ITEM = ASHWALKER_BRICK_MOSSY_ITEM;
        ModItems.TIDEBORN_CHANNEL_ITEM = TIDEBORN_CHANNEL_ITEM;
        ModItems.TIDEBORN_CHANNEL_CORNER_ITEM = TIDEBORN_CHANNEL_CORNER_ITEM;
        ModItems.WELLSPRING_RIM_ITEM = WELLSPRING_RIM_ITEM;

        // Wire ModCreativeTabs
        ModCreativeTabs.WATERBENDING_TAB = WATERBENDING_TAB;

        // Wire ModStructures
        ModStructures.SCATTERED_FEATURE = SCATTERED_FEATURE;
        // Each holder still wraps the StructureType lambda, so copying it here does not touch the
        // structure's codec.
        ModStructures.DRY_RIVERBED = DRY_RIVERBED;
        ModStructures.TRAINING_CHAMBERS = TRAINING_CHAMBERS;
        ModStructures.ASHWALKER_CITY = ASHWALKER_CITY;
        ModStructures.ARCHIVE = ARCHIVE;
        ModStructures.ELDER_CHAMBERS = ELDER_CHAMBERS;
        ModStructures.WELLSPRING = WELLSPRING;

        // Wire ModStructurePieces
        ModStructurePieces.NBT_TEMPLATE_PIECE = NBT_TEMPLATE_PIECE;
        // The NBT template piece is the one piece type whose class sits outside any single
        // structure's package.
        ModStructurePieces.SURVEY_STAKE = SURVEY_STAKE;
        ModStructurePieces.AQUEDUCT_FRAGMENT = AQUEDUCT_FRAGMENT;
        ModStructurePieces.DRY_RIVERBED_PIECE = DRY_RIVERBED_PIECE;
        ModStructurePieces.STILL_POOL_PIECE = STILL_POOL_PIECE;
        ModStructurePieces.CHANNEL_MAZE_PIECE = CHANNEL_MAZE_PIECE;
        ModStructurePieces.BROKEN_CISTERN_PIECE = BROKEN_CISTERN_PIECE;
        ModStructurePieces.CITY_PLAZA_PIECE = CITY_PLAZA_PIECE;
        ModStructurePieces.CITY_BUILDING_PIECE = CITY_BUILDING_PIECE;
        ModStructurePieces.CITY_STREET_PIECE = CITY_STREET_PIECE;
        ModStructurePieces.CITY_WALL_PIECE = CITY_WALL_PIECE;
        ModStructurePieces.ARCHIVE_PIECE = ARCHIVE_PIECE;
        ModStructurePieces.ELDER_SHAFT_PIECE = ELDER_SHAFT_PIECE;
        ModStructurePieces.ELDER_ANTECHAMBER_PIECE = ELDER_ANTECHAMBER_PIECE;
        ModStructurePieces.ELDER_CHAMBER_PIECE = ELDER_CHAMBER_PIECE;
        ModStructurePieces.WELLSPRING_ANTECHAMBER_PIECE = WELLSPRING_ANTECHAMBER_PIECE;
        // A holder added above but not copied here stays registered yet cannot be reached through
        // ModStructurePieces. Each new entry needs both a field in this class and a matching
        // wiring line in init.
        ModStructurePieces.WELLSPRING_BASIN_PIECE = WELLSPRING_BASIN_PIECE;
    }
}
