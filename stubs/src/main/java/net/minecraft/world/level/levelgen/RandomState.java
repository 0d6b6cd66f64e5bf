// Stand-in for the host's RandomState: the noise state handed to height queries (the flat host
// world needs none).
package net.minecraft.world.level.levelgen;

public class RandomState {
}
