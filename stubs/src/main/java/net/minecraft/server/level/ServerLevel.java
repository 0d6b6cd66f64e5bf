// Stand-in for the host's ServerLevel: keeps the server-side level with its structure templates.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class ServerLevel extends Level implements WorldGenLevel {
    private final StructureTemplateManager structureManager = new StructureTemplateManager();

    public ServerLevel() {
        super(false);
    }

    @Override public ServerLevel getLevel() { return this; }

    public StructureTemplateManager getStructureManager() { return structureManager; }
}
