/*
 * Lets a client with permission level 2 or higher change the display name and icon of an existing
 * category. The codec writes id, display text and icon in that order and reads them back the same
 * way. The handler queues its work and forwards the three values to
 * ShopDataManager.updateCustomCategory along with the server.
 */
package com.talvirel.network;

import com.talvirel.shop.ShopDataManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S — update the icon/name of a user-created category. Op-only.
 */
public record UpdateCategoryPacket(
        ResourceLocation id,
        String display,
        ResourceLocation icon)
        implements CustomPacketPayload {

    public static final Type<UpdateCategoryPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("talvirel", "update_category"));

    public static final StreamCodec<FriendlyByteBuf, UpdateCategoryPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeResourceLocation(pkt.id());
                        // writeUtf needs a non-null string, and unlike the entry packets there is
                        // no null-to-empty fallback here.
                        buf.writeUtf(pkt.display());
                        buf.writeResourceLocation(pkt.icon());
                    },
                    buf -> new UpdateCategoryPacket(
                            buf.readResourceLocation(),
                            buf.readUtf(),
                            buf.readResourceLocation()));

    public static void handle(UpdateCategoryPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Senders below permission level 2 are ignored silently, with no reply packet.
            if (!player.hasPermissions(2)) return;
            ShopDataManager.getInstance().updateCustomCategory(
                    pkt.id(), pkt.display(), pkt.icon(), player.server);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
