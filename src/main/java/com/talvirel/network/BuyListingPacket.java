/*
 * Client-to-server request to buy a market listing by its UUID. The server hands the purchase to
 * MarketManager and shows the result in the player's action bar.
 */
package com.talvirel.network;

import com.talvirel.market.MarketManager;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BuyListingPacket(UUID listingId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BuyListingPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("talvirel", "buy_listing"));

    /**
     * writeUUID and readUUID keep the two halves of the id in the same order, so the server sees
     * the id the client picked.
     */
    public static final StreamCodec<FriendlyByteBuf, BuyListingPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeUUID(pkt.listingId()),
                    buf -> new BuyListingPacket(buf.readUUID())
            );

    public static void handle(BuyListingPacket pkt, IPayloadContext ctx) {
        // The purchase runs on the server thread, in order with other market changes.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            // buyListing returns null on success, or a translation key for the error, which is
            // shown as it is.
            String error = MarketManager.buyListing(player, pkt.listingId());
            if (error != null) {
                player.displayClientMessage(Component.translatable(error), true);
            } else {
                player.displayClientMessage(Component.translatable("talvirel.market.bought"), true);
            }
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
