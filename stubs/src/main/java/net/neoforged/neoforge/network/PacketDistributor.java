// Stand-in for NeoForge's PacketDistributor, which can't be had here.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends a payload across: it is written with its registered codec and read back on the other
 * side, then its handler runs there. The client is whoever Minecraft.getInstance().player is.
 */
public final class PacketDistributor {

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        deliver(payload, true, client(player));
        for (CustomPacketPayload p : more) deliver(p, true, client(player));
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        LocalPlayer local = Minecraft.getInstance().player;
        if (local == null) throw new IllegalStateException("No client is connected");
        deliver(payload, false, local.serverPlayer());
        for (CustomPacketPayload p : more) deliver(p, false, local.serverPlayer());
    }

    /** The client of that player, or null when the player has none (the payload is then dropped). */
    private static Player client(ServerPlayer player) {
        LocalPlayer local = Minecraft.getInstance().player;
        // Only the one local player gets payloads; a payload for any other player is dropped
        // silently.
        return local != null && local.getUUID().equals(player.getUUID()) ? local : null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toClient, Player receiver) {
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (registration == null || registration.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the "
                    + (toClient ? "client" : "server"));
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec<FriendlyByteBuf, T>) registration.codec()).encode(buf, payload);
        // Round-trips the payload through its codec in memory, with no network between the two
        // sides.
        T received = ((StreamCodec<FriendlyByteBuf, T>) registration.codec()).decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        if (receiver == null) return;
        registration.handler().handle(received, new IPayloadContext() {
            @Override public Player player() { return receiver; }
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Runs the task at once on the calling thread; NeoForge queues it for the main
                // thread.
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    private PacketDistributor() {}
}
