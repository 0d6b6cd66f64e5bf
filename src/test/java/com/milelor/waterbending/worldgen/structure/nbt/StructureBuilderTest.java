/*
 * Tests a StructureBuilder grid of cells and how it is placed, saved and read back. Cells that are
 * never set keep what the world already holds, while explicit air clears the block. Writes outside
 * the grid are dropped. "key=value" strings set block state properties, and unknown keys or values
 * are skipped. A saved compressed NBT template reads back with the grid size and only the set
 * cells. The last test checks that Bresenham.lineXZ covers both ends in single steps.
 */
package com.milelor.waterbending.worldgen.structure.nbt;

import com.milelor.waterbending.worldgen.structure.arnis.Bresenham;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class StructureBuilderTest {

    /**
     * JUnit Jupiter makes a new instance for each test method by default, so every test starts
     * with a fresh level.
     */
    private final ServerLevel level = new ServerLevel();
    /**
     * Placement puts builder cell (x, y, z) at origin.offset(x, y, z), so cell (1, 0, 0) lands at
     * world (11, 60, -5).
     */
    private final BlockPos origin = new BlockPos(10, 60, -5);

    @Test
    void unsetCellsKeepTheWorldAndExplicitAirClearsIt() {
        // Both cells start as stone, so the test can tell an unset cell (stays stone) from an
        // explicit air cell (becomes air).
        level.setBlock(origin, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(origin.offset(1, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        StructureBuilder sb = new StructureBuilder(2, 1, 1);
        sb.setBlock(1, 0, 0, "minecraft:air");

        sb.placeInWorld(level, origin);

        assertEquals(Blocks.STONE, level.getBlockState(origin).getBlock());
        assertEquals(Blocks.AIR, level.getBlockState(origin.offset(1, 0, 0)).getBlock());
    }

    @Test
    void writesOutsideTheGridAreDropped() {
        StructureBuilder sb = new StructureBuilder(3, 3, 3);
        // On a grid 3 wide, only x = 0, 1 and 2 of the span -2..5 are inside; the other five
        // writes must be dropped without an exception.
        sb.fillBox(-2, 0, 0, 5, 0, 0, "minecraft:cobblestone");
        // y = 3 is one past the top of a grid 3 high.
        sb.setBlock(0, 3, 0, "minecraft:cobblestone");
        sb.setBlock(0, 0, -1, "minecraft:cobblestone");

        sb.placeInWorld(level, origin);

        for (int x = -2; x <= 5; x++) {
            boolean inside = x >= 0 && x < 3;
            // Cells outside the grid must read as air, since nothing else was placed in the level
            // there.
            assertEquals(inside ? Blocks.COBBLESTONE : Blocks.AIR, level.getBlockState(origin.offset(x, 0, 0)).getBlock(), "x=" + x);
        }
        assertEquals(Blocks.AIR, level.getBlockState(origin.offset(0, 3, 0)).getBlock());
        assertEquals(Blocks.AIR, level.getBlockState(origin.offset(0, 0, -1)).getBlock());
    }

    @Test
    void keyValuePropertiesSetTheStateAndUnknownOnesAreSkipped() {
        StructureBuilder sb = new StructureBuilder(1, 2, 1);
        // "colour=red" is not a door property, yet the three valid pairs must still be applied.
        sb.setBlock(0, 0, 0, "minecraft:oak_door", "facing=east", "half=lower", "hinge=right", "colour=red");
        // "sideways" is not a facing value, so the upper half must keep the door's default facing
        // (checked below).
        sb.setBlock(0, 1, 0, "minecraft:oak_door", "facing=sideways", "half=upper");

        sb.placeInWorld(level, origin);

        BlockState lower = level.getBlockState(origin);
        assertEquals(Direction.EAST, lower.getValue(DoorBlock.FACING));
        assertEquals(DoubleBlockHalf.LOWER, lower.getValue(DoorBlock.HALF));
        assertEquals("right", lower.getValue(DoorBlock.HINGE).getSerializedName());
        BlockState upper = level.getBlockState(origin.above());
        assertEquals(DoubleBlockHalf.UPPER, upper.getValue(DoorBlock.HALF));
        assertEquals(Blocks.OAK_DOOR.defaultBlockState().getValue(DoorBlock.FACING), upper.getValue(DoorBlock.FACING));
    }

    @Test
    void aSavedTemplateReadsBackTheSetCellsWithTheirProperties() throws Exception {
        StructureBuilder sb = new StructureBuilder(3, 2, 4);
        sb.fillBox(0, 0, 0, 2, 0, 3, "minecraft:stone_bricks");
        // No half is given, so the door keeps its default half.
        sb.setBlock(1, 1, 2, "minecraft:oak_door", "facing=west", "hinge=right");
        // Explicit air counts as a set cell and is written to the template.
        sb.setBlock(2, 1, 3, "minecraft:air");
        Path file = Files.createTempFile("template", ".nbt");
        sb.save(file);

        StructureTemplate template = new StructureTemplate();
        template.load(RegistryAccess.BUILT_IN.lookupOrThrow(Registries.BLOCK), NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
        // The same builder is placed after loading, so each template block can be compared with
        // what placement wrote.
        sb.placeInWorld(level, origin);

        assertEquals(new Vec3i(3, 2, 4), template.getSize());
        // The twelve floor cells, the door and the explicit air; unset cells are left out.
        assertEquals(14, template.blocks().size());
        for (StructureTemplate.BlockInfo block : template.blocks()) {
            // Template positions are relative to the grid, so adding origin gives the matching
            // world cell.
            assertEquals(level.getBlockState(origin.offset(block.pos())), block.state(), block.pos().toString());
        }
        BlockState door = template.blocks().stream().filter(b -> b.state().is(Blocks.OAK_DOOR)).findFirst().orElseThrow().state();
        assertEquals(Direction.WEST, door.getValue(DoorBlock.FACING));
        assertEquals("right", door.getValue(DoorBlock.HINGE).getSerializedName());
    }

    @Test
    void bresenhamIncludesBothEndsAndStepsDiagonally() {
        // From the assertions, the arguments are start x, start z, end x, end z, y, and each point
        // is {x, y, z}. Going from (5, 2) to (0, 0), x is the longer axis with 5 steps, so the
        // line has 6 points.
        List<int[]> line = Bresenham.lineXZ(5, 2, 0, 0, 7);

        assertArrayEquals(new int[]{5, 7, 2}, line.get(0));
        assertArrayEquals(new int[]{0, 7, 0}, line.get(line.size() - 1));
        assertEquals(6, line.size());
        for (int i = 1; i < line.size(); i++) {
            // Consecutive points are exactly one apart in the larger of the x and z differences,
            // so a step may move both axes but never skips a cell or repeats one.
            assertEquals(1, Math.max(Math.abs(line.get(i)[0] - line.get(i - 1)[0]), Math.abs(line.get(i)[2] - line.get(i - 1)[2])));
        }
        // When start and end are the same cell, the line is that one point.
        assertEquals(1, Bresenham.lineXZ(3, 3, 3, 3, 0).size());
    }
}
