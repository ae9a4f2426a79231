/*
 * Server-to-client reply to a shop purchase. It carries a success flag and a finished message,
 * which go to the client-side handler.
 */
package com.talvirel.network;

import com.talvirel.client.ClientPacketHandlers;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BuyResultPacket(boolean success, String message) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BuyResultPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("talvirel", "buy_result"));

    /**
     * The boolean goes before the string on both write and read. writeUtf has a default maximum
     * length, so a longer message cannot be encoded.
     */
    public static final StreamCodec<FriendlyByteBuf, BuyResultPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeBoolean(pkt.success());
                        buf.writeUtf(pkt.message());
                    },
                    buf -> new BuyResultPacket(buf.readBoolean(), buf.readUtf())
            );

    public static void handle(BuyResultPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The dist check keeps the client handler class from being reached on a dedicated
            // server.
            if (FMLEnvironment.dist.isClient()) {
                ClientPacketHandlers.handleBuyResult(pkt);
            }
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
