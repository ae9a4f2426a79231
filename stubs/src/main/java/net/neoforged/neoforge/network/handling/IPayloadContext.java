// Stand-in for NeoForge's IPayloadContext, which can't be had here.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** The receiving side's player (on the server, the sender) and its main thread. */
public interface IPayloadContext {

    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
