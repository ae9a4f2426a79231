/*
 * Client-side cache of the market listings and inbox flag from the latest server sync. set
 * replaces both values together, and readers get the stored snapshot.
 */
package com.talvirel.client;

import com.talvirel.market.MarketListing;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ClientMarketData {

    private static List<MarketListing> listings = List.of();
    private static boolean hasInbox = false;

    public static void set(List<MarketListing> l, boolean inbox) {
        // List.copyOf stores an unmodifiable snapshot and throws NullPointerException if the list
        // or any element is null.
        listings = List.copyOf(l);
        hasInbox = inbox;
    }

    public static List<MarketListing> getListings() { return listings; }
    public static boolean hasInbox() { return hasInbox; }
}
