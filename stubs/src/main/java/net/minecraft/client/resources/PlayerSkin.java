// Stand-in for the host's PlayerSkin: keeps the body texture of a player's skin.
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Texture body) {
    public static final PlayerSkin DEFAULT = new PlayerSkin(new Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")));

    public record Texture(Identifier texturePath) {
    }
}
