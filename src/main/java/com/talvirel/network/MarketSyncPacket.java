/*
 * Carries the market's listings and an inbox flag from the server to the client. The codec writes
 * a count, then each listing field by field, then the flag. The reader rebuilds MarketListing
 * records in that same order, and the handler gives the result to ClientPacketHandlers on the main
 * thread of a physical client.
 */
package com.talvirel.network;

import com.talvirel.client.ClientPacketHandlers;
import com.talvirel.currency.Currency;
import com.talvirel.market.MarketListing;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MarketSyncPacket(List<MarketListing> listings, boolean hasInbox) implements CustomPacketPayload {
    public static final Type<MarketSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("talvirel", "market_sync"));

    public static final StreamCodec<FriendlyByteBuf, MarketSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // The size prefix tells the reader how many records follow. Example: two listings
                // are written as 2, then nine fields for the first listing, nine for the second,
                // and finally the boolean.
                buf.writeInt(pkt.listings().size());
                for (MarketListing l : pkt.listings()) {
                    buf.writeUUID(l.id());
                    buf.writeUUID(l.sellerUUID());
                    buf.writeUtf(l.sellerName());
                    buf.writeResourceLocation(l.itemId());
                    buf.writeInt(l.amount());
                    buf.writeUtf(l.nbtSnbt());
                    buf.writeInt(l.price());
                    // The currency goes over as its index. The expiry is an absolute millisecond
                    // timestamp, as built from System.currentTimeMillis() when a listing is
                    // created, so it needs a long.
                    buf.writeInt(l.currency().getIndex());
                    buf.writeLong(l.expiresAt());
                }
                buf.writeBoolean(pkt.hasInbox());
            },
            buf -> {
                // Each read must mirror the writer above field for field. A change in order or
                // type on one side alone shifts every read after it, including the trailing inbox
                // flag. The list is presized to the count it received.
                int size = buf.readInt();
                List<MarketListing> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    UUID id = buf.readUUID();
                    UUID seller = buf.readUUID();
                    String name = buf.readUtf();
                    ResourceLocation itemId = buf.readResourceLocation();
                    int amount = buf.readInt();
                    String snbt = buf.readUtf();
                    int price = buf.readInt();
                    Currency curr = Currency.byIndex(buf.readInt());
                    long expires = buf.readLong();
                    list.add(new MarketListing(id, seller, name, itemId, amount, snbt, price, curr, expires));
                }
                boolean inbox = buf.readBoolean();
                return new MarketSyncPacket(list, inbox);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(MarketSyncPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                ClientPacketHandlers.handleMarketSync(pkt);
            }
        });
    }
}
