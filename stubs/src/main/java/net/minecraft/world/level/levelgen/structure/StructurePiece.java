// Stand-in for the host's StructurePiece: keeps the piece's box, its orientation, its save tag
// and placement clipped to the box being generated. With no orientation set, placeBlock takes its
// coordinates as world coordinates; with one set, as box-local ones counted from the box's min
// corner (the host's turning and mirroring by orientation are not kept).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    private final StructurePieceType type;
    protected BoundingBox boundingBox;
    protected int genDepth;
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getIntOr("GD", 0), box(tag.getIntArray("BB").orElseThrow()));
        int o = tag.getIntOr("O", -1);
        this.orientation = o < 0 ? null : Direction.values()[o];
    }

    private static BoundingBox box(int[] bb) {
        return new BoundingBox(bb[0], bb[1], bb[2], bb[3], bb[4], bb[5]);
    }

    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.STRUCTURE_PIECE.getKey(type).toString());
        tag.putIntArray("BB", boundingBox.toIntArray());
        tag.putInt("GD", genDepth);
        tag.putInt("O", orientation == null ? -1 : orientation.ordinal());
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                     RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos);

    public BoundingBox getBoundingBox() { return boundingBox; }
    public StructurePieceType getType() { return type; }
    /**
     * Only stores the direction; the host's setter also derives the piece's mirror and rotation
     * from it.
     */
    public void setOrientation(Direction orientation) { this.orientation = orientation; }

    /**
     * With an orientation, x here is always minX + x and z always minZ + z; the host swaps x and z
     * for east and west and counts north's z down from maxZ.
     */
    protected int getWorldX(int x, int z) { return orientation == null ? x : boundingBox.minX() + x; }
    protected int getWorldY(int y) { return orientation == null ? y : boundingBox.minY() + y; }
    protected int getWorldZ(int x, int z) { return orientation == null ? z : boundingBox.minZ() + z; }

    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos pos = new BlockPos(getWorldX(x, z), getWorldY(y), getWorldZ(x, z));
        // Sets the state unturned; the host mirrors and rotates it first.
        if (box.isInside(pos)) level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}
