/*
 * Carries a client's full ordering of shop category IDs to the server, where ShopDataManager
 * applies it. The codec writes an int count followed by each ID, and the decoder reads the same
 * layout back in the same order. The handler defers its work with enqueueWork, then drops the
 * request without any reply if the sender is not a server player or lacks permission level 2.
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
 * C2S — client sends the full ordered list of category IDs. Op-only.
 */
public record ReorderCategoriesPacket(List<ResourceLocation> orderedIds)
        implements CustomPacketPayload {

    public static final Type<ReorderCategoriesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("talvirel", "reorder_categories"));

    public static final StreamCodec<FriendlyByteBuf, ReorderCategoriesPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeInt(pkt.orderedIds().size());
                        for (ResourceLocation id : pkt.orderedIds()) buf.writeResourceLocation(id);
                    },
                    buf -> {
                        int size = buf.readInt();
                        List<ResourceLocation> ids =
                                new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes())));
                        for (int i = 0; i < size; i++) ids.add(buf.readResourceLocation());
                        return new ReorderCategoriesPacket(ids);
                    });

    public static void handle(ReorderCategoriesPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!player.hasPermissions(2)) return;
            // The list is handed over exactly as received, with no check here for duplicates,
            // missing IDs or unknown IDs.
            ShopDataManager.getInstance().reorderCategories(pkt.orderedIds(), player.server);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
