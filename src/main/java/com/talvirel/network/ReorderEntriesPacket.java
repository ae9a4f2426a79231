/*
 * Carries a client's full ordering of the entry IDs inside one shop category to the server, where
 * ShopDataManager applies it. The wire layout is the category ID, then an int count, then each
 * entry ID, and the decoder reads those fields back in the same order. The handler defers its work
 * with enqueueWork, then returns silently unless the sender is a server player with permission
 * level 2 or higher.
 */
package com.talvirel.network;

import com.talvirel.shop.ShopDataManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S — client sends the full ordered list of entry IDs for a category. Op-only.
 */
public record ReorderEntriesPacket(ResourceLocation categoryId, List<ResourceLocation> orderedIds)
        implements CustomPacketPayload {

    public static final Type<ReorderEntriesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("talvirel", "reorder_entries"));

    public static final StreamCodec<FriendlyByteBuf, ReorderEntriesPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeResourceLocation(pkt.categoryId());
                        buf.writeInt(pkt.orderedIds().size());
                        for (ResourceLocation id : pkt.orderedIds()) buf.writeResourceLocation(id);
                    },
                    buf -> {
                        // The category ID must be read first because the encoder writes it before
                        // the count.
                        ResourceLocation catId = buf.readResourceLocation();
                        int size = buf.readInt();
                        List<ResourceLocation> ids =
                                new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes())));
                        for (int i = 0; i < size; i++) ids.add(buf.readResourceLocation());
                        return new ReorderEntriesPacket(catId, ids);
                    });

    public static void handle(ReorderEntriesPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!player.hasPermissions(2)) return;
            // The category ID and the ordered list go through unchanged, and how unknown IDs are
            // treated is left to ShopDataManager.
            ShopDataManager.getInstance().reorderEntries(
                    pkt.categoryId(), pkt.orderedIds(), player.server);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
