/*
 * Handles a client's request to sell one shop entry. On the server thread it looks the entry up by
 * ID and rejects unknown or unsellable entries with a failure BuyResultPacket. It then counts the
 * entry's item across the inventory and refuses if there are too few. Otherwise it removes exactly
 * the entry's amount, credits the sell price to the wallet, resyncs the wallet and sends a success
 * message.
 */
package com.talvirel.network;

import com.talvirel.shop.ShopDataManager;
import com.talvirel.shop.ShopEntry;
import com.talvirel.wallet.WalletManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S packet: client requests selling the given entry. Server removes items and credits wallet.
 */
public record SellItemPacket(ResourceLocation entryId) implements CustomPacketPayload {

    public static final Type<SellItemPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("talvirel", "sell_item"));

    public static final StreamCodec<FriendlyByteBuf, SellItemPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeResourceLocation(pkt.entryId()),
            buf -> new SellItemPacket(buf.readResourceLocation())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SellItemPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            // A linear scan over all loaded entries, where the first entry whose ID matches wins.
            ShopEntry entry = ShopDataManager.getInstance()
                    .getEntries().stream()
                    .filter(e -> e.id().equals(pkt.entryId()))
                    .findFirst()
                    .orElse(null);

            if (entry == null || !entry.isSellable()) {
                PacketDistributor.sendToPlayer(player, new BuyResultPacket(false, "Cannot sell this item."));
                return;
            }

            // Check player has enough items
            Inventory inv = player.getInventory();
            // The entry's amount is both the quantity the player must hold and the quantity taken
            // away.
            int needed = entry.amount();

            // Resolve item by its ID
            Item item = BuiltInRegistries.ITEM.get(entry.itemId());
            // Returns with no reply to the client when the item cannot be resolved.
            if (item == null) return;

            // Count matching items
            int found = 0;
            // Items are matched by item type only, summed over every slot index the inventory
            // reports. For example, stacks of 4 and 8 give found = 12.
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack s = inv.getItem(i);
                if (!s.isEmpty() && s.getItem() == item) found += s.getCount();
            }
            // The check runs before any removal, so a player who is short keeps both their items
            // and their balance.
            if (found < needed) {
                PacketDistributor.sendToPlayer(player, new BuyResultPacket(false,
                        Component.translatable("talvirel.shop.not_enough_items").getString()));
                return;
            }

            // Remove items
            int toRemove = needed;
            // Items are taken from the lowest slot index upward. With needed = 10 and stacks of 4
            // then 8, the first stack is emptied and 6 are taken from the second, leaving 2.
            for (int i = 0; i < inv.getContainerSize() && toRemove > 0; i++) {
                ItemStack s = inv.getItem(i);
                if (!s.isEmpty() && s.getItem() == item) {
                    int take = Math.min(s.getCount(), toRemove);
                    s.shrink(take);
                    toRemove -= take;
                }
            }

            // Credit wallet
            WalletManager.addCoins(player, entry.currency(), entry.sellPrice());
            WalletManager.syncToPlayer(player);

            // The translated template is filled with the sold count and the entry's resolved name,
            // in that argument order.
            String soldMsg = String.format(Component.translatable("talvirel.shop.sold").getString(),
                    needed, entry.resolvedName(player.registryAccess()));
            PacketDistributor.sendToPlayer(player, new BuyResultPacket(true, soldMsg));
        });
    }
}
