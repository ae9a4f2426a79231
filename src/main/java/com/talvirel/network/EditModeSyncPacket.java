/*
 * Tells the client whether shop edit mode is on. The server sends a single boolean, and on arrival
 * the handler queues work on the main thread that passes the packet to ClientPacketHandlers.
 */
package com.talvirel.network;

import com.talvirel.client.ClientPacketHandlers;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EditModeSyncPacket(boolean enabled) implements CustomPacketPayload {
    public static final Type<EditModeSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("talvirel", "edit_mode_sync"));

    public static final StreamCodec<FriendlyByteBuf, EditModeSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeBoolean(p.enabled()),
            buf -> new EditModeSyncPacket(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(EditModeSyncPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // This physical-side check keeps the client-only handler class from being reached when
            // the code runs on a dedicated server.
            if (FMLEnvironment.dist.isClient()) {
                ClientPacketHandlers.handleEditModeSync(pkt);
            }
        });
    }
}
