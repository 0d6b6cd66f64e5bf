// Stand-in for the host's StructureManager: the per-level structure view handed to pieces
// (the mod's pieces take it but read nothing from it).
package net.minecraft.world.level;

public class StructureManager {
}
