// Stand-in for the host's Camera: keeps a first-person camera at the local player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    /**
     * First-person only, unlike Minecraft's camera.
     */
    public Vec3 position() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return Vec3.ZERO;
        return mc.player.getEyePosition(mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
    }
}
