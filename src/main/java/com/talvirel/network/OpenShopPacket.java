/*
 * Signals the client to run its open-shop handler. The payload has no fields, so the codec writes
 * and reads nothing and the packet's arrival is the whole message.
 */
package com.talvirel.network;

import com.talvirel.client.ClientPacketHandlers;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenShopPacket() implements CustomPacketPayload {
    public static final Type<OpenShopPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("talvirel", "open_shop"));

    public static final StreamCodec<FriendlyByteBuf, OpenShopPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {},
            buf -> new OpenShopPacket()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenShopPacket packet, IPayloadContext ctx) {
        // The side check keeps the client-only handler class from being reached on a dedicated
        // server. Queuing the work keeps the handler off the network thread.
        ctx.enqueueWork(() -> {
            // This runs on the main thread
            if (FMLEnvironment.dist.isClient()) {
                ClientPacketHandlers.handleOpenShop(packet);
            }
        });
    }
}
