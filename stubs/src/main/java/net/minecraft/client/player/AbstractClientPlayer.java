// Stand-in for the host's AbstractClientPlayer: keeps a player seen by the client, with its skin,
// shown model parts and arm swing.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Unlike the game, skins are always default, all model parts show and invisibility never holds.
 */
public abstract class AbstractClientPlayer extends Player {
    public int swingTime;
    public boolean swinging;

    protected AbstractClientPlayer(ClientLevel level) {
        super(level);
    }

    public PlayerSkin getSkin() { return PlayerSkin.DEFAULT; }
    public boolean isModelPartShown(PlayerModelPart part) { return true; }
    public boolean isInvisible() { return false; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
}
