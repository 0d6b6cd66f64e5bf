// Stand-in for the loader's Dist: which side the game runs as, handed to the @Mod constructor.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
