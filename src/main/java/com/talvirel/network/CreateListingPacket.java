/*
 * Lets a player move items from their inventory into a player-market listing. The client sends the
 * item id, amount, an optional SNBT string for the exact stack, a price and a currency. The
 * handler checks these, removes the matching items, stores a listing through MarketSavedData and,
 * on success, calls MarketManager.syncToAll. Items leave the inventory before the listing is
 * stored, so each later failure hands them back.
 */
package com.talvirel.network;

import com.talvirel.currency.Currency;
import com.talvirel.market.MarketListing;
import com.talvirel.market.MarketManager;
import com.talvirel.market.MarketSavedData;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CreateListingPacket(ResourceLocation itemId, int amount, String nbtSnbt, int price,
                                   Currency currency) implements CustomPacketPayload {
    public static final Type<CreateListingPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("talvirel", "create_listing"));

    /**
     * Java evaluates constructor arguments left to right, so the reader takes the fields in the
     * writer's order. The currency travels as its index.
     */
    public static final StreamCodec<FriendlyByteBuf, CreateListingPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeResourceLocation(pkt.itemId());
                buf.writeInt(pkt.amount());
                buf.writeUtf(pkt.nbtSnbt());
                buf.writeInt(pkt.price());
                buf.writeInt(pkt.currency().getIndex());
            },
            buf -> new CreateListingPacket(
                    buf.readResourceLocation(), buf.readInt(), buf.readUtf(), buf.readInt(),
                    Currency.byIndex(buf.readInt()))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(CreateListingPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Senders that are not server players are ignored, and zero or negative amounts and
            // prices are refused before the inventory is touched.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (pkt.amount() <= 0 || pkt.price() <= 0) return;

            Item item = BuiltInRegistries.ITEM.get(pkt.itemId());
            if (item == null) return;

            // NBT matching
            ItemStack refStack = null;
            if (!pkt.nbtSnbt().isEmpty()) {
                try {
                    CompoundTag tag = TagParser.parseTag(pkt.nbtSnbt());
                    refStack = ItemStack.parse(player.server.registryAccess(), tag).orElse(null);
                } catch (Exception ignored) {}
                // When SNBT is given, it must parse into a non-empty stack of the same item as
                // itemId. A parse exception leaves refStack null and ends the request here.
                if (refStack == null || refStack.isEmpty() || refStack.getItem() != item) return;
            }
            // Without SNBT the reference stack has no component changes, so only unmodified stacks
            // match below.
            if (refStack == null) refStack = new ItemStack(item, 1);

            // Check + remove
            int toRemove = pkt.amount();
            for (int i = 0; i < player.getInventory().getContainerSize() && toRemove > 0; i++) {
                ItemStack slot = player.getInventory().getItem(i);
                // A slot counts only when both the item and the component patch match. Example:
                // amount 10 with matching slots of 6 and 8 takes 6, then 4, which leaves 4 in the
                // second slot.
                if (!slot.isEmpty() && ItemStack.isSameItem(slot, refStack)
                        && slot.getComponentsPatch().equals(refStack.getComponentsPatch())) {
                    int take = Math.min(slot.getCount(), toRemove);
                    slot.shrink(take);
                    toRemove -= take;
                }
            }

            if (toRemove > 0) { // not enough items: what was taken goes back
                // Example: finding only 6 of 10 leaves toRemove at 4, so 10 - 4 = 6 items go back.
                player.getInventory().add(refStack.copyWithCount(pkt.amount() - toRemove));
                return;
            }

            // The listing expires DURATION_MS after creation, which is 24 hours.
            MarketListing listing = new MarketListing(
                    UUID.randomUUID(), player.getUUID(), player.getName().getString(),
                    pkt.itemId(), pkt.amount(), pkt.nbtSnbt(), pkt.price(), pkt.currency(),
                    System.currentTimeMillis() + MarketListing.DURATION_MS);
            // A non-null result is used as a translation key for the refusal; null means the
            // listing was stored.
            String error = MarketSavedData.get(player.server).addListing(listing);
            if (error != null) {
                // Refund the items and show the error on the action bar
                ItemStack refund = refStack.copyWithCount(pkt.amount());
                // Every requested item was removed, so the full amount is refunded. If the
                // inventory cannot take it, the stack is dropped at the player, and the true flag
                // puts the message on the action bar.
                if (!player.getInventory().add(refund)) player.drop(refund, false);
                player.displayClientMessage(Component.translatable(error), true);
            } else {
                MarketManager.syncToAll(player.server);
            }
        });
    }
}
