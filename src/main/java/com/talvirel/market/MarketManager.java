/*
 * Runs the player market on the server: buying, cancelling, claiming the offline inbox and pushing
 * listing state to clients. Listings and inboxes live in MarketSavedData, and coins move through
 * WalletManager. buyListing and cancelListing return a translation key on failure and null on
 * success, and each successful change ends by sending a MarketSyncPacket.
 */
package com.talvirel.market;

import com.talvirel.currency.Currency;
import com.talvirel.network.MarketSyncPacket;
import com.talvirel.wallet.WalletManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class MarketManager {

    /**
     * Fraction of the price withheld from the seller on each sale; see the tax step in buyListing.
     */
    private static final double TAX_RATE = 0.05;

    public static void syncToPlayer(ServerPlayer player) {
        MarketSavedData data = MarketSavedData.get(player.server);
        // Expired listings are purged before each send, so clients never receive them.
        data.purgeExpired();
        PacketDistributor.sendToPlayer(player,
            new MarketSyncPacket(data.getListings(), data.hasInbox(player.getUUID())));
    }

    public static void syncToAll(MinecraftServer server) {
        MarketSavedData data = MarketSavedData.get(server);
        data.purgeExpired();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player,
                new MarketSyncPacket(data.getListings(), data.hasInbox(player.getUUID())));
        }
    }

    public static String buyListing(ServerPlayer buyer, UUID listingId) {
        MarketSavedData data = MarketSavedData.get(buyer.server);
        MarketListing listing = data.findListing(listingId);
        if (listing == null) return "talvirel.market.error.not_found";
        if (listing.isExpired()) return "talvirel.market.error.expired";
        if (listing.sellerUUID().equals(buyer.getUUID())) return "talvirel.market.error.own";

        // Payment comes first, so the item is delivered and the seller paid only after the buyer's
        // coins are taken; failed checks leave everything unchanged.
        boolean paid = WalletManager.spendCoins(buyer, listing.currency(), listing.price());
        if (!paid) return "talvirel.market.error.funds";

        // Deliver items
        Item item = BuiltInRegistries.ITEM.get(listing.itemId());
        if (item != null) {
            ItemStack stack = listing.createStack(buyer.server.registryAccess());
            // Whatever the inventory cannot take is dropped at the buyer's feet.
            if (!buyer.getInventory().add(stack)) {
                buyer.drop(stack, false);
            }
        }

        // Tax: 5% fee with a minimum of 1; prices below 2 are tax-free
        int tax = listing.price() >= 2 ? Math.max((int) Math.floor(listing.price() * TAX_RATE), 1) : 0;
        // For a price of 100, the tax is 5 and the seller gets 95. For 10, floor(0.5) is 0, raised
        // to 1, so the seller gets 9. A price of 1 is untaxed. The tax is credited to no one.
        int sellerGets = listing.price() - tax;

        // An online seller is paid straight into the wallet; an offline seller is paid through the
        // inbox and collects it with claimInbox.
        ServerPlayer seller = buyer.server.getPlayerList().getPlayer(listing.sellerUUID());
        if (seller != null) {
            WalletManager.addCoins(seller, listing.currency(), sellerGets);
        } else {
            data.addInboxCoins(listing.sellerUUID(), listing.currency(), sellerGets);
        }

        data.removeListing(listingId);
        syncToAll(buyer.server);
        return null;
    }

    public static String cancelListing(ServerPlayer player, UUID listingId) {
        MarketSavedData data = MarketSavedData.get(player.server);
        MarketListing listing = data.findListing(listingId);
        if (listing == null) return "talvirel.market.error.not_found";
        // There is no expiry check here, so a seller can also cancel an expired listing that is
        // still stored.
        if (!listing.sellerUUID().equals(player.getUUID())) return "talvirel.market.error.not_owner";

        data.removeListing(listingId);
        // Cancelled items go to the inbox, not the inventory, so the seller gets them back through
        // claimInbox.
        data.addInboxItem(player.getUUID(), listing.itemId(), listing.amount(), listing.nbtSnbt());
        syncToAll(player.server);
        return null;
    }

    public static void claimInbox(ServerPlayer player) {
        MarketSavedData data = MarketSavedData.get(player.server);
        // Claim items
        List<String> packedItems = data.takeInboxItems(player.getUUID());
        // Each entry has the form itemId|amount|snbt. Only the first two pipes are used to split,
        // so the SNBT part may itself contain pipes; minecraft:stone|64| yields 64 stone with no
        // components.
        for (String packed : packedItems) {
            int first = packed.indexOf('|');
            int second = packed.indexOf('|', first + 1);
            // Entries missing either separator are skipped, and the outer catch also skips entries
            // with a bad id or count.
            if (first < 0 || second < 0) continue;
            try {
                ResourceLocation itemId = ResourceLocation.parse(packed.substring(0, first));
                int amount = Integer.parseInt(packed.substring(first + 1, second));
                String snbt = packed.substring(second + 1);
                Item item = BuiltInRegistries.ITEM.get(itemId);
                if (item == null) continue;
                ItemStack stack;
                if (!snbt.isEmpty()) {
                    try {
                        CompoundTag tag = TagParser.parseTag(snbt);
                        Optional<ItemStack> parsed = ItemStack.parse(player.server.registryAccess(), tag);
                        // As in MarketListing.createStack, the stored amount overrides the parsed
                        // count, and a parse failure falls back to a plain stack.
                        stack = parsed.map(s -> { s.setCount(amount); return s; })
                            .orElse(new ItemStack(item, amount));
                    } catch (Exception e) {
                        stack = new ItemStack(item, amount);
                    }
                } else {
                    stack = new ItemStack(item, amount);
                }
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            } catch (Exception ignored) {}
        }
        // Claim coins
        Map<Currency, Integer> coins = data.takeInboxCoins(player.getUUID());
        coins.forEach((currency, amount) -> {
            if (amount > 0) WalletManager.addCoins(player, currency, amount);
        });
        // Resyncing sends this player's client the inbox flag as it stands after the claim.
        syncToPlayer(player);
    }
}
