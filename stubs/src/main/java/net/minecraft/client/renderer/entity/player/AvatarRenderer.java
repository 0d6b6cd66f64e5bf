// Stand-in for the host's AvatarRenderer: keeps the player model it draws players with.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.world.entity.player.Player;

public class AvatarRenderer<T extends Player> {
    private final PlayerModel model = new PlayerModel();

    public PlayerModel getModel() { return model; }
}
