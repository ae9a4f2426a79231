/*
 * Lets an operator remove a custom shop entry by its id. On the main thread the handler ignores
 * senders that are not server players or are below permission level 2. It then passes the id and
 * the server to ShopDataManager, which performs the deletion.
 */
package com.talvirel.network;

import com.talvirel.shop.ShopDataManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DeleteEntryPacket(ResourceLocation id) implements CustomPacketPayload {
    public static final Type<DeleteEntryPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("talvirel", "delete_entry"));

    /**
     * The whole payload is the entry id, written and read as a resource location.
     */
    public static final StreamCodec<FriendlyByteBuf, DeleteEntryPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeResourceLocation(p.id()),
            buf -> new DeleteEntryPacket(buf.readResourceLocation())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(DeleteEntryPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                if (!sp.hasPermissions(2)) return;
                ShopDataManager.getInstance().deleteCustomEntry(pkt.id(), sp.server);
            }
        });
    }
}
