// Stand-in for the host's CommandBuildContext: the registry view handed to command registration
// (the mod's command reads nothing from it).
package net.minecraft.commands;

public interface CommandBuildContext {
}
