/*
 * Places the Ashwalker city as a single template piece on the world-generation surface. The base
 * Structure helper onTopOfChunkCenter builds the generation stub. The piece builder then samples
 * the surface height again, this time at the chunk's minimum corner, and anchors the template
 * there. Each call to findGenerationPoint writes an info line to the log.
 */
package com.milelor.waterbending.worldgen.structure.city;

import com.mojang.serialization.MapCodec;
import com.milelor.waterbending.worldgen.ModStructures;
import com.milelor.waterbending.worldgen.structure.NbtTemplatePiece;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

import org.slf4j.LoggerFactory;

public class AshwalkerCityStructure extends Structure {

    public static final MapCodec<AshwalkerCityStructure> CODEC = simpleCodec(settings -> new AshwalkerCityStructure(settings));

    public AshwalkerCityStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // This runs once per candidate chunk the generator evaluates, so it can produce a large
        // number of log lines while a world is being created.
        LoggerFactory.getLogger("WATERBENDING").info("[STRUCTURE] AshwalkerCity findGenerationPoint called at chunk {}", context.chunkPos());
        // The stub's own position comes from the helper's sampling at the chunk centre; the piece
        // below is positioned independently of it.
        return AshwalkerCityStructure.onTopOfChunkCenter(context, Heightmap.Types.WORLD_SURFACE_WG, (builder) -> {
            int baseX = context.chunkPos().getMinBlockX();
            int baseZ = context.chunkPos().getMinBlockZ();

            // Uses the WORLD_SURFACE_WG heightmap at (baseX, baseZ), the chunk's north-west
            // corner, so on sloped ground the template's base can differ from the height found at
            // the chunk centre.
            int surfaceY = context.chunkGenerator()
                    .getFirstOccupiedHeight(baseX, baseZ, Heightmap.Types.WORLD_SURFACE_WG,
                                             context.heightAccessor(), context.randomState());

            // The template is anchored with its origin at the corner column and its base at the
            // sampled surface height.
            BlockPos origin = new BlockPos(baseX, surfaceY, baseZ);

            builder.addPiece(new NbtTemplatePiece("ashwalker_city", origin));
        });
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ASHWALKER_CITY.get();
    }

}
