package com.milelor.waterbending.worldgen.structure;

import com.milelor.waterbending.worldgen.ModStructurePieces;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.slf4j.LoggerFactory;

/**
 * A {@link StructurePiece} that loads and places a named NBT structure template
 * in the {@code waterbending} namespace, referenced by its base name.
 *
 * <p>When {@link #postProcess} is called, the part of the template inside the box it is given is
 * placed at the stored {@code templatePos}.
 */
public class NbtTemplatePiece extends StructurePiece {

    private final String templateName;
    private final BlockPos templatePos;
    private final Rotation rotation;

    /** Construction-time constructor. */
    public NbtTemplatePiece(String templateName, BlockPos pos, Rotation rotation) {
        // The box is fixed from pos and ignores rotation and the real template size.
        super(ModStructurePieces.NBT_TEMPLATE_PIECE.get(), 0, createBoundingBox(pos));
        this.templateName = templateName;
        this.templatePos = pos;
        this.rotation = rotation;
    }

    /** Convenience overload with no rotation. */
    public NbtTemplatePiece(String templateName, BlockPos pos) {
        this(templateName, pos, Rotation.NONE);
    }

    /** Deserialization constructor (used when loading saved chunks). */
    public NbtTemplatePiece(CompoundTag tag) {
        super(ModStructurePieces.NBT_TEMPLATE_PIECE.get(), tag);
        // Missing keys fall back to an empty name and origin position.
        this.templateName = tag.getStringOr("Template", "");
        this.templatePos = new BlockPos(
                tag.getIntOr("TPosX", 0),
                tag.getIntOr("TPosY", 0),
                tag.getIntOr("TPosZ", 0));
        int rotOrdinal = tag.getIntOr("TRot", 0);
        // Modulo keeps an out-of-range stored ordinal from indexing past the array; a negative
        // value would still throw.
        this.rotation = Rotation.values()[rotOrdinal % Rotation.values().length];
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putString("Template", templateName);
        tag.putInt("TPosX", templatePos.getX());
        tag.putInt("TPosY", templatePos.getY());
        tag.putInt("TPosZ", templatePos.getZ());
        // Saved as the enum ordinal, so reordering Rotation constants would change how existing
        // saved chunks load.
        tag.putInt("TRot", rotation.ordinal());
    }

    /**
     * Loads the template by name and places the part of it inside box, if it exists.
     */
    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen,
                            RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pos) {
        // The name is used as the path inside the waterbending namespace.
        Identifier id = Identifier.fromNamespaceAndPath("waterbending", templateName);
        LoggerFactory.getLogger("WATERBENDING")
                .info("[STRUCTURE] NbtTemplatePiece postProcess: loading template '{}' at {}", templateName, templatePos);

        if (level.getLevel() == null) return;

        StructureTemplateManager templateMgr = level.getLevel().getStructureManager();
        Optional<StructureTemplate> templateOpt = templateMgr.get(id);
        // A missing template places nothing and leaves no log beyond the line above.
        if (templateOpt.isEmpty()) return;

        StructureTemplate template = templateOpt.get();
        // Structure blocks inside the template are stripped so they do not appear in the world.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(rotation)
                .setMirror(Mirror.NONE)
                .setBoundingBox(box)
                .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK);

        // Same pos is passed as position and pivot, so rotation turns around the template origin;
        // flag 2 sends block updates to clients.
        template.placeInWorld(level, templatePos, templatePos, settings, random, Block.UPDATE_CLIENTS);
    }

    private static BoundingBox createBoundingBox(BlockPos pos) {
        // Fixed 150×150×150 bounding box, as long as the longest template (the dry riverbed)
        return new BoundingBox(
                pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + 150, pos.getY() + 150, pos.getZ() + 150);
    }
}
