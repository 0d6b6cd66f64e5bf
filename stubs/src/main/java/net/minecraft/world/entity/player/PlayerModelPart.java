// Stand-in for the host's PlayerModelPart: keeps the skin layers a player can show or hide.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    LEFT_SLEEVE, RIGHT_SLEEVE
}
