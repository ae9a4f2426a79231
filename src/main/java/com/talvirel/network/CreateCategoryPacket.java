package com.talvirel.network;

import com.talvirel.shop.ShopDataManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Operator-only request from the client to add a custom shop category. It carries the id path,
 * display text, icon id and sort order, and the server passes them to ShopDataManager.
 */
public record CreateCategoryPacket(String id, String display, ResourceLocation icon, int order)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CreateCategoryPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("talvirel", "create_category"));

    /**
     * Wire order is id, display, icon, order. The reader must consume the fields in exactly that
     * sequence.
     */
    public static final StreamCodec<FriendlyByteBuf, CreateCategoryPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUtf(p.id()); buf.writeUtf(p.display());
                        buf.writeResourceLocation(p.icon()); buf.writeInt(p.order());
                    },
                    buf -> new CreateCategoryPacket(buf.readUtf(), buf.readUtf(), buf.readResourceLocation(), buf.readInt())
            );

    public static void handle(CreateCategoryPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Permission level 2 is required. Packets from other players are dropped without any
            // message.
            if (!player.hasPermissions(2)) return;
            // The client sends only the path, and the namespace is always "talvirel". A path
            // with characters not allowed in a ResourceLocation throws here.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("talvirel", pkt.id());
            // The display text, icon and order are forwarded as received, together with the
            // sending player's server.
            ShopDataManager.getInstance().addCustomCategory(id, pkt.display(), pkt.icon(), pkt.order(), player.server);
        });
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
