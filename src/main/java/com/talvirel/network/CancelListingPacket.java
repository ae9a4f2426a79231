/*
 * Client-to-server request to cancel a market listing by its UUID. The request is passed to
 * MarketManager on the server thread.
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

public record CancelListingPacket(UUID listingId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CancelListingPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("talvirel", "cancel_listing"));

    public static final StreamCodec<FriendlyByteBuf, CancelListingPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeUUID(pkt.listingId()),
                    buf -> new CancelListingPacket(buf.readUUID())
            );

    public static void handle(CancelListingPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Packets whose context player is not a server player are ignored.
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            // cancelListing returns a translation key on failure. Only errors are reported; a
            // successful cancel shows no message from this handler.
            String error = MarketManager.cancelListing(player, pkt.listingId());
            if (error != null) {
                player.displayClientMessage(Component.translatable(error), true);
            }
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
