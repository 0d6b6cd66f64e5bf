// Stand-in for the host's Blocks: keeps the vanilla blocks the mod names (as constants or by id),
// registered under their ids, with the state properties their placements set, the default state
// the game gives each, and the physical properties the mod reads (air and water passable and
// replaceable, water a liquid, bedrock unbreakable, dead bush and leaves of their plant classes).
package net.minecraft.world.level.block;

import java.util.function.UnaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    private static Property<?>[] pending;

    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollision().replaceable()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().noCollision().replaceable().liquid().strength(100)));
    /**
     * This block and every other one built here as a bare new Block(...) has a single state with
     * no properties. The game's blocks with the same ids do have properties, such as the anvil's
     * facing, the note block's instrument and note, the candle's count and lit flag, or the
     * connection sides of fences, panes, walls and iron bars.
     */
    public static final Block ACACIA_PLANKS = register("acacia_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block ACACIA_SLAB = register("acacia_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block ACACIA_STAIRS = register("acacia_stairs", new StairBlock(BlockBehaviour.Properties.of()));
    public static final Block ANDESITE = register("andesite", new Block(BlockBehaviour.Properties.of()));
    public static final Block ANVIL = register("anvil", new Block(BlockBehaviour.Properties.of()));
    /**
     * The properties match the game's barrel, but withStates makes a plain Block, so this barrel
     * has no block entity or inventory as the game's has.
     */
    public static final Block BARREL = register("barrel", withStates(s -> s.setValue(BlockStateProperties.FACING, Direction.NORTH)
            .setValue(BlockStateProperties.OPEN, false), BlockStateProperties.FACING, BlockStateProperties.OPEN));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block BLACKSTONE = register("blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLUE_STAINED_GLASS = register("blue_stained_glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLUE_STAINED_GLASS_PANE = register("blue_stained_glass_pane", new Block(BlockBehaviour.Properties.of()));
    public static final Block BOOKSHELF = register("bookshelf", new Block(BlockBehaviour.Properties.of()));
    public static final Block BREWING_STAND = register("brewing_stand", new Block(BlockBehaviour.Properties.of()));
    public static final Block BRICKS = register("bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block BROWN_CONCRETE = register("brown_concrete", new Block(BlockBehaviour.Properties.of()));
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", new Block(BlockBehaviour.Properties.of()));
    public static final Block CANDLE = register("candle", new Block(BlockBehaviour.Properties.of()));
    public static final Block CAULDRON = register("cauldron", new Block(BlockBehaviour.Properties.of()));
    /**
     * This is a plain Block with only the facing property. The game's chest also has its type
     * (single, left or right) and waterlogged properties, and a block entity that holds its items.
     */
    public static final Block CHEST = register("chest", withStates(s -> s.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH),
            BlockStateProperties.HORIZONTAL_FACING));
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBWEB = register("cobweb", new Block(BlockBehaviour.Properties.of()));
    public static final Block CONDUIT = register("conduit", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block CYAN_STAINED_GLASS_PANE = register("cyan_stained_glass_pane", new Block(BlockBehaviour.Properties.of()));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", new Block(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_DOOR = register("dark_oak_door", new DoorBlock(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", new Block(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", new StairBlock(BlockBehaviour.Properties.of()));
    public static final Block DARK_PRISMARINE = register("dark_prismarine", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEAD_BUSH = register("dead_bush", new BushBlock(BlockBehaviour.Properties.of().noCollision().replaceable()));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_TILE_SLAB = register("deepslate_tile_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_TILE_STAIRS = register("deepslate_tile_stairs", new StairBlock(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block FLOWER_POT = register("flower_pot", new Block(BlockBehaviour.Properties.of()));
    /**
     * Only the facing exists here; the game's furnace also has a lit property and a block entity.
     */
    public static final Block FURNACE = register("furnace", withStates(s -> s.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH),
            BlockStateProperties.HORIZONTAL_FACING));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block GLASS_PANE = register("glass_pane", new Block(BlockBehaviour.Properties.of()));
    public static final Block GLOWSTONE = register("glowstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAY_CONCRETE = register("gray_concrete", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAY_STAINED_GLASS = register("gray_stained_glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAY_TERRACOTTA = register("gray_terracotta", new Block(BlockBehaviour.Properties.of()));
    public static final Block IRON_BARS = register("iron_bars", new Block(BlockBehaviour.Properties.of()));
    public static final Block LANTERN = register("lantern", withStates(s -> s.setValue(BlockStateProperties.HANGING, false)
            .setValue(BlockStateProperties.WATERLOGGED, false), BlockStateProperties.HANGING, BlockStateProperties.WATERLOGGED));
    public static final Block LECTERN = register("lectern", new LecternBlock(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_BLUE_STAINED_GLASS_PANE = register("light_blue_stained_glass_pane", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_BLUE_TERRACOTTA = register("light_blue_terracotta", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_GRAY_STAINED_GLASS = register("light_gray_stained_glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_GRAY_TERRACOTTA = register("light_gray_terracotta", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block MUD = register("mud", new Block(BlockBehaviour.Properties.of()));
    public static final Block MUD_BRICKS = register("mud_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block NOTE_BLOCK = register("note_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockBehaviour.Properties.of()));
    public static final Block OAK_FENCE = register("oak_fence", new Block(BlockBehaviour.Properties.of()));
    /**
     * The game's fence gate also has open, powered and in-wall properties; this one has only the
     * facing.
     */
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", withStates(s -> s.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH),
            BlockStateProperties.HORIZONTAL_FACING));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(BlockBehaviour.Properties.of()));
    public static final Block PACKED_MUD = register("packed_mud", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_GRANITE = register("polished_granite", new Block(BlockBehaviour.Properties.of()));
    public static final Block POTTED_CORNFLOWER = register("potted_cornflower", new Block(BlockBehaviour.Properties.of()));
    public static final Block POTTED_DANDELION = register("potted_dandelion", new Block(BlockBehaviour.Properties.of()));
    public static final Block POTTED_FERN = register("potted_fern", new Block(BlockBehaviour.Properties.of()));
    public static final Block POTTED_POPPY = register("potted_poppy", new Block(BlockBehaviour.Properties.of()));
    public static final Block PRISMARINE = register("prismarine", new Block(BlockBehaviour.Properties.of()));
    public static final Block PRISMARINE_BRICK_SLAB = register("prismarine_brick_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block QUARTZ_BRICKS = register("quartz_bricks", new Block(BlockBehaviour.Properties.of()));
    /**
     * The game's bed also has an occupied property and a block entity; only the facing and the
     * part exist here.
     */
    public static final Block RED_BED = register("red_bed", withStates(s -> s.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
            .setValue(BlockStateProperties.BED_PART, BedPart.FOOT), BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.BED_PART));
    public static final Block RED_CARPET = register("red_carpet", new Block(BlockBehaviour.Properties.of()));
    public static final Block SANDSTONE = register("sandstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block SCAFFOLDING = register("scaffolding", new Block(BlockBehaviour.Properties.of()));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(BlockBehaviour.Properties.of()));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_DOOR = register("spruce_door", new DoorBlock(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", new StairBlock(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", withStates(s -> s.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
            .setValue(BlockStateProperties.HALF, Half.BOTTOM).setValue(BlockStateProperties.OPEN, false)
            .setValue(BlockStateProperties.POWERED, false).setValue(BlockStateProperties.WATERLOGGED, false),
            BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.HALF, BlockStateProperties.OPEN, BlockStateProperties.POWERED, BlockStateProperties.WATERLOGGED));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", new StairBlock(BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block STRUCTURE_BLOCK = register("structure_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block TORCH = register("torch", new Block(BlockBehaviour.Properties.of()));
    public static final Block WHITE_CARPET = register("white_carpet", new Block(BlockBehaviour.Properties.of()));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(BlockBehaviour.Properties.of()));
    public static final Block WHITE_TERRACOTTA = register("white_terracotta", new Block(BlockBehaviour.Properties.of()));

    private Blocks() {}

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }

    /** A plain block with the given state properties and the default state the game gives it. */
    private static Block withStates(UnaryOperator<BlockState> defaults, Property<?>... properties) {
        pending = properties;
        Block block = new Block(BlockBehaviour.Properties.of()) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(pending);
            }
        };
        block.registerDefaultState(defaults.apply(block.defaultBlockState()));
        return block;
    }

}
