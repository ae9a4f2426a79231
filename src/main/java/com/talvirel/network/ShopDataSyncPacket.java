/*
 * Sends the server's complete shop catalogue, meaning every category and every entry, to the
 * client in one payload. encode and decode define a positional binary layout: a category count and
 * its fields, then an entry count and its fields. Any change to one must be mirrored in the other.
 * On receipt the work is queued and passed to ClientPacketHandlers only when running on the
 * physical client.
 */
package com.talvirel.network;

import com.talvirel.client.ClientPacketHandlers;
import com.talvirel.currency.Currency;
import com.talvirel.shop.ShopCategory;
import com.talvirel.shop.ShopEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C — carries all categories + entries to the client.
 */
public record ShopDataSyncPacket(List<ShopCategory> categories, List<ShopEntry> entries)
        implements CustomPacketPayload {

    public static final Type<ShopDataSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("talvirel", "shop_data_sync"));

    public static final StreamCodec<FriendlyByteBuf, ShopDataSyncPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> encode(buf, pkt),
                    buf -> decode(buf));

    /**
     * Each category is written as id, display, icon, order. Each entry is written as ten fields,
     * in the same order that decode passes to the ShopEntry constructor.
     */
    private static void encode(FriendlyByteBuf buf, ShopDataSyncPacket pkt) {
        // Categories
        buf.writeInt(pkt.categories().size());
        for (ShopCategory cat : pkt.categories()) {
            buf.writeResourceLocation(cat.id());
            buf.writeUtf(cat.display());
            buf.writeResourceLocation(cat.icon());
            buf.writeInt(cat.order());
        }
        // Entries
        buf.writeInt(pkt.entries().size());
        for (ShopEntry entry : pkt.entries()) {
            buf.writeResourceLocation(entry.id());
            buf.writeResourceLocation(entry.itemId());
            buf.writeInt(entry.amount());
            buf.writeInt(entry.cost());
            // The currency travels as its integer index, and the receiver maps it back with
            // Currency.byIndex. Both sides therefore need the same index assignment.
            buf.writeInt(entry.currency().getIndex());
            buf.writeResourceLocation(entry.category());
            // A null display name, NBT tag or required quest is sent as an empty string. The
            // receiver gets "" rather than null for each of these.
            buf.writeUtf(entry.displayName() != null ? entry.displayName() : "");
            buf.writeInt(entry.sellPrice());
            buf.writeUtf(entry.nbtTag() != null ? entry.nbtTag() : "");
            buf.writeUtf(entry.requiredQuest() != null ? entry.requiredQuest() : "");
        }
    }

    private static ShopDataSyncPacket decode(FriendlyByteBuf buf) {
        int catCount = buf.readInt();
        // Capacity is capped by the remaining readable bytes so a huge or negative count cannot
        // force a large allocation. The loop still runs catCount times.
        List<ShopCategory> cats = new ArrayList<>(Math.max(0, Math.min(catCount, buf.readableBytes())));
        for (int i = 0; i < catCount; i++) {
            cats.add(new ShopCategory(
                    buf.readResourceLocation(),
                    buf.readUtf(),
                    buf.readResourceLocation(),
                    buf.readInt()
            ));
        }
        int entCount = buf.readInt();
        // The same clamp applies to entries. For example, entCount = 1,000,000 with 200 bytes left
        // reserves 200 slots.
        List<ShopEntry> ents = new ArrayList<>(Math.max(0, Math.min(entCount, buf.readableBytes())));
        for (int i = 0; i < entCount; i++) {
            // Arguments are read in wire order, so this constructor call must list its reads
            // exactly as encode writes them.
            ents.add(new ShopEntry(
                    buf.readResourceLocation(),
                    buf.readResourceLocation(),
                    buf.readInt(),
                    buf.readInt(),
                    Currency.byIndex(buf.readInt()),
                    buf.readResourceLocation(),
                    buf.readUtf(),
                    buf.readInt(),
                    buf.readUtf(),
                    buf.readUtf()
            ));
        }
        return new ShopDataSyncPacket(cats, ents);
    }

    public static void handle(ShopDataSyncPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The dist check keeps the client handler class from being called on a dedicated
            // server.
            if (FMLEnvironment.dist.isClient()) {
                ClientPacketHandlers.handleShopDataSync(pkt);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
