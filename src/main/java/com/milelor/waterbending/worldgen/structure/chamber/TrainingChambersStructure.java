/*
 * Places the training chambers as four template pieces laid out from one origin at the minimum
 * corner of the chunk. The origin's height is random, not taken from the terrain, so the chambers
 * generate buried at a fixed depth band. The entrance is at the origin, and the pool, maze and
 * cistern pieces sit at fixed offsets east and south of it, all on the same Y level.
 */
package com.milelor.waterbending.worldgen.structure.chamber;

import com.mojang.serialization.MapCodec;
import com.milelor.waterbending.worldgen.ModStructures;
import com.milelor.waterbending.worldgen.structure.NbtTemplatePiece;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class TrainingChambersStructure extends Structure {
    public static final MapCodec<TrainingChambersStructure> CODEC = simpleCodec(TrainingChambersStructure::new);

    public TrainingChambersStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        int x = ctx.chunkPos().getMinBlockX();
        int z = ctx.chunkPos().getMinBlockZ();
        
        // nextInt(11) yields 0 to 10, so baseY ranges from 40 to 50 inclusive, whatever the
        // surface height at this chunk.
        int baseY = 40 + ctx.random().nextInt(11);
        BlockPos origin = new BlockPos(x, baseY, z);

        // Every call returns a stub, so this structure never rejects a candidate chunk by itself.
        return Optional.of(new GenerationStub(origin, builder -> {
            builder.addPiece(new NbtTemplatePiece("training_entrance", origin));
            
            // Offsets are in blocks along +X and +Z; e.g. an origin of (160, 45, 320) puts the
            // pool at (160, 45, 335), the maze at (185, 45, 335) and the cistern at (160, 45,
            // 365).
            BlockPos poolPos = origin.offset(0, 0, 15);
            builder.addPiece(new NbtTemplatePiece("training_chamber_pool", poolPos));
            
            BlockPos mazePos = origin.offset(25, 0, 15);
            builder.addPiece(new NbtTemplatePiece("training_chamber_maze", mazePos));
            
            BlockPos cisternPos = origin.offset(0, 0, 45);
            builder.addPiece(new NbtTemplatePiece("training_chamber_cistern", cisternPos));
        }));
    }

    @Override public StructureType<?> type() { return ModStructures.TRAINING_CHAMBERS.get(); }
}
