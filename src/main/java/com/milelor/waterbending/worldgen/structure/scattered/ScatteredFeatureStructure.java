/*
 * Chooses where a survey stake template generates. The vanilla onTopOfChunkCenter helper supplies
 * the stub at the surface of the chunk's center, and the builder places one template piece on that
 * same center column. CODEC builds the structure from the shared settings alone.
 */
package com.milelor.waterbending.worldgen.structure.scattered;

import com.mojang.serialization.MapCodec;
import com.milelor.waterbending.worldgen.ModStructures;
import com.milelor.waterbending.worldgen.structure.NbtTemplatePiece;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Places a "survey_stake" template on the surface at the center of the chunk.
 */
public class ScatteredFeatureStructure extends Structure {
    public static final MapCodec<ScatteredFeatureStructure> CODEC = simpleCodec(ScatteredFeatureStructure::new);

    public ScatteredFeatureStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        return onTopOfChunkCenter(ctx, net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG, builder -> {
            // The Y given here is ignored; only X and Z feed the height query below.
            BlockPos chunkCenter = new BlockPos(ctx.chunkPos().getMiddleBlockX(), 0, ctx.chunkPos().getMiddleBlockZ());
            // getFirstOccupiedHeight returns the topmost occupied block, so the template origin is
            // that block itself rather than the air above it.
            int surfaceY = ctx.chunkGenerator().getFirstOccupiedHeight(chunkCenter.getX(), chunkCenter.getZ(), net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG, ctx.heightAccessor(), ctx.randomState());
            BlockPos surfacePos = new BlockPos(chunkCenter.getX(), surfaceY, chunkCenter.getZ());
            builder.addPiece(new NbtTemplatePiece("survey_stake", surfacePos));
        });
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.SCATTERED_FEATURE.get();
    }
}
