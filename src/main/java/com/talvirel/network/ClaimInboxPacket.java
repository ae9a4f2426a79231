/*
 * Empty client-to-server signal asking the server to deliver the sender's market inbox through
 * MarketManager.claimInbox.
 */
package com.talvirel.network;

import com.talvirel.market.MarketManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClaimInboxPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ClaimInboxPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("talvirel", "claim_inbox"));

    /**
     * Encodes nothing. The packet's arrival is the whole request, and the player comes from the
     * context, not the payload.
     */
    public static final StreamCodec<FriendlyByteBuf, ClaimInboxPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {},
                    buf -> new ClaimInboxPacket()
            );

    public static void handle(ClaimInboxPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            MarketManager.claimInbox(player);
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
