/*
 * Lets a client with permission level 2 or higher overwrite every field of a shop entry in one
 * request. The ten record fields travel in a fixed positional order, and the decoder's constructor
 * arguments must follow that same order. The handler queues its work, checks that the sender is a
 * server player with enough permission, and forwards all fields plus the server to
 * ShopDataManager.updateCustomEntry.
 */
package com.talvirel.network;

import com.talvirel.currency.Currency;
import com.talvirel.shop.ShopDataManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S — update the fields of a shop entry. Op-only.
 */
public record UpdateEntryPacket(
        ResourceLocation entryId,
        ResourceLocation itemId,
        int amount,
        int cost,
        Currency currency,
        ResourceLocation categoryId,
        String displayName,
        int sellPrice,
        String nbtTag,
        String requiredQuest)
        implements CustomPacketPayload {

    public static final Type<UpdateEntryPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("talvirel", "update_entry"));

    public static final StreamCodec<FriendlyByteBuf, UpdateEntryPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeResourceLocation(pkt.entryId());
                        buf.writeResourceLocation(pkt.itemId());
                        buf.writeInt(pkt.amount());
                        buf.writeInt(pkt.cost());
                        // Currency goes over the wire as its index and comes back through
                        // Currency.byIndex, so both sides need matching Currency definitions.
                        buf.writeInt(pkt.currency().getIndex());
                        buf.writeResourceLocation(pkt.categoryId());
                        // Null display name, NBT tag and required quest are written as empty
                        // strings. After decoding the server sees "" and never null for these
                        // three fields.
                        buf.writeUtf(pkt.displayName() != null ? pkt.displayName() : "");
                        buf.writeInt(pkt.sellPrice());
                        buf.writeUtf(pkt.nbtTag() != null ? pkt.nbtTag() : "");
                        buf.writeUtf(pkt.requiredQuest() != null ? pkt.requiredQuest() : "");
                    },
                    buf -> new UpdateEntryPacket(
                            buf.readResourceLocation(),
                            buf.readResourceLocation(),
                            buf.readInt(),
                            buf.readInt(),
                            Currency.byIndex(buf.readInt()),
                            buf.readResourceLocation(),
                            buf.readUtf(),
                            buf.readInt(),
                            buf.readUtf(),
                            buf.readUtf()));

    public static void handle(UpdateEntryPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Requests from players below permission level 2 are dropped without any feedback.
            if (!player.hasPermissions(2)) return;
            // The values are forwarded as decoded. Any range or existence checks on amount, cost
            // or sellPrice are left to ShopDataManager.
            ShopDataManager.getInstance().updateCustomEntry(
                    pkt.entryId(),
                    pkt.itemId(), pkt.amount(), pkt.cost(), pkt.currency(),
                    pkt.categoryId(), pkt.displayName(), pkt.sellPrice(),
                    pkt.nbtTag(), pkt.requiredQuest(),
                    player.server);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
