// Stand-in for the host's StructurePieceSerializationContext: the context handed to piece saving
// (the mod's pieces read nothing from it).
package net.minecraft.world.level.levelgen.structure.pieces;

/**
 * This record has no components, unlike the host's, which carries the resource manager, registry
 * access and template manager.
 */
public record StructurePieceSerializationContext() {
}
