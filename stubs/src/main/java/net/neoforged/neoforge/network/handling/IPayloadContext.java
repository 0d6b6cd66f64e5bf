// Stand-in for NeoForge's IPayloadContext: keeps the receiving side's player and its main thread.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** Runs the work on the receiving side's main thread (queued for its next tick). */
    void enqueueWork(Runnable work);
}
