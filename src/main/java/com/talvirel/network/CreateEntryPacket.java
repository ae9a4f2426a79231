/*
 * Operator-only request to add a custom shop entry. It carries the item, amount, cost and
 * currency, the category, an optional display name, the sell price, an optional NBT text and an
 * optional required quest. The server checks permission level 2 and forwards every field to
 * ShopDataManager.addCustomEntry.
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

public record CreateEntryPacket(
        ResourceLocation itemId, int amount, int cost, Currency currency,
        ResourceLocation categoryId, String displayName, int sellPrice,
        String nbtTag, String requiredQuest) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CreateEntryPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("talvirel", "create_entry"));

    public static final StreamCodec<FriendlyByteBuf, CreateEntryPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeResourceLocation(p.itemId()); buf.writeInt(p.amount());
                        // Currency travels as its index and is rebuilt with Currency.byIndex on
                        // read.
                        buf.writeInt(p.cost()); buf.writeInt(p.currency().getIndex());
                        buf.writeResourceLocation(p.categoryId());
                        // A null optional string is written as an empty string. On the server, a
                        // display name, NBT text or required quest that was null on the client
                        // therefore arrives as "", never as null.
                        buf.writeUtf(p.displayName() != null ? p.displayName() : "");
                        buf.writeInt(p.sellPrice());
                        buf.writeUtf(p.nbtTag() != null ? p.nbtTag() : "");
                        buf.writeUtf(p.requiredQuest() != null ? p.requiredQuest() : "");
                    },
                    buf -> new CreateEntryPacket(
                            buf.readResourceLocation(), buf.readInt(), buf.readInt(),
                            Currency.byIndex(buf.readInt()), buf.readResourceLocation(),
                            buf.readUtf(), buf.readInt(), buf.readUtf(), buf.readUtf())
            );

    public static void handle(CreateEntryPacket pkt, IPayloadContext ctx) {
        // Runs on the server thread, in order with other shop changes.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Players without permission level 2 are ignored and get no message.
            if (!player.hasPermissions(2)) return;
            // amount, cost and sellPrice reach the manager as the client sent them; this handler
            // checks no ranges.
            ShopDataManager.getInstance().addCustomEntry(
                    pkt.itemId(), pkt.amount(), pkt.cost(), pkt.currency(),
                    pkt.categoryId(), pkt.displayName(), pkt.sellPrice(),
                    pkt.nbtTag(), pkt.requiredQuest(), player.server);
        });
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
