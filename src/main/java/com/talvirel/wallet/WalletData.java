package com.talvirel.wallet;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.talvirel.config.TalviRelConfig;
import com.talvirel.currency.Currency;

/**
 * Per-wallet currency balances across all coin tiers.
 * <p>
 * Rates are read from {@link TalviRelConfig} at runtime — not hardcoded.
 * <ul>
 *   <li>copper_coin    × {@code rate[0]}  → 1 iron_coin</li>
 *   <li>iron_coin      × {@code rate[1]}  → 1 gold_coin</li>
 *   <li>gold_coin      × {@code rate[2]}  → 1 diamond_coin</li>
 *   <li>diamond_coin   × {@code rate[3]}  → 1 netherite_coin</li>
 * </ul>
 * Amounts are stored per tier.
 * <p>
 * Use {@link #copy()} to create independent copies.
 */
public class WalletData {

    /**
     * One slot per currency. The private constructor and the codec fields assume five.
     */
    private final int[] amounts = new int[Currency.COUNT]; // indexed by Currency.getIndex()

    public WalletData() {}

    private WalletData(int copper, int iron, int gold, int diamond, int netherite) {
        amounts[0] = copper;
        amounts[1] = iron;
        amounts[2] = gold;
        amounts[3] = diamond;
        amounts[4] = netherite;
    }

    public static final Codec<WalletData> CODEC = RecordCodecBuilder.create(inst ->
        inst.group(
            Codec.INT.optionalFieldOf("copper",    0).forGetter(w -> w.get(Currency.COPPER_COIN)),
            Codec.INT.optionalFieldOf("iron",      0).forGetter(w -> w.get(Currency.IRON_COIN)),
            Codec.INT.optionalFieldOf("gold",      0).forGetter(w -> w.get(Currency.GOLD_COIN)),
            Codec.INT.optionalFieldOf("diamond",   0).forGetter(w -> w.get(Currency.DIAMOND_COIN)),
            Codec.INT.optionalFieldOf("netherite", 0).forGetter(w -> w.get(Currency.NETHERITE_COIN))
        ).apply(inst, (copper, iron, gold, diamond, netherite) ->
            new WalletData(copper, iron, gold, diamond, netherite)
        )
    );

    public int get(Currency currency) {
        return amounts[currency.getIndex()];
    }

    public void set(Currency currency, int amount) {
        // Negative results are clamped to 0, so no balance is ever negative.
        amounts[currency.getIndex()] = Math.max(0, amount);
    }

    public void add(Currency currency, int amount) {
        set(currency, get(currency) + amount);
        // Every add carries upward at once. After an add, each tier below the top holds less than
        // its rate.
        autoConvert();
    }

    /**
     * Collapses coins upward using exchange rates from {@link TalviRelConfig}.
     * A single pass from the lowest tier to the highest is enough because
     * carries only ever move to the next higher tier.
     */
    private void autoConvert() {
        Currency[] tiers = Currency.values();
        // The top tier has no next tier, so it is never collapsed and can grow without limit. For
        // example, with rate(0) = 100, a copper balance of 250 becomes 50 copper plus 2 iron.
        for (int i = 0; i < tiers.length - 1; i++) {
            int rate = TalviRelConfig.rate(i);
            int bal  = get(tiers[i]);
            if (bal >= rate) {
                int convert = bal / rate;
                set(tiers[i],     bal % rate);
                set(tiers[i + 1], get(tiers[i + 1]) + convert);
            }
        }
    }

    /**
     * Attempts to spend coins, automatically breaking down larger tiers when the
     * requested tier has insufficient funds. Deducts {@code amount} units of {@code currency}.
     *
     * @return true if the full amount was spent; false if the total wallet
     *         value is insufficient
     */
    public boolean spend(Currency currency, int amount) {
        // Lower tiers are first carried upward, since a set or an earlier failed spend can leave a
        // tier at or above its rate, and makeChange only breaks higher coins down.
        autoConvert();
        // Change is made before the check. If the check fails, coins already broken down stay in
        // the lower tiers. The total value is unchanged.
        makeChange(currency, amount);
        if (get(currency) >= amount) {
            set(currency, get(currency) - amount);
            return true;
        }
        return false;
    }

    /**
     * Recursively breaks higher-tier coins down so that {@code currency} holds
     * at least {@code needed} units where possible. If the total is insufficient,
     * breaks down as much as is available.
     */
    private void makeChange(Currency currency, int needed) {
        int have = get(currency);
        if (have >= needed) return;
        int deficit = needed - have;

        Currency[] tiers = Currency.values();
        int idx = currency.getIndex();
        // The top tier cannot be broken any further.
        if (idx + 1 >= tiers.length) return; // already at the highest tier

        Currency higher = tiers[idx + 1];
        int rate = TalviRelConfig.rate(idx); // units of `currency` per 1 unit of `higher`

        // Minimum whole units of `higher` to cover the deficit
        int higherNeeded = (deficit + rate - 1) / rate; // ceiling division
        // The higher tier is topped up first from the tiers above it, so breaking can cascade
        // across several tiers.
        makeChange(higher, higherNeeded);
        // When the wallet as a whole is short, fewer coins than needed are broken. spend then
        // reports false.
        int canBreak = Math.min(higherNeeded, get(higher));
        set(higher,   get(higher)   - canBreak);
        set(currency, get(currency) + canBreak * rate);
    }

    public WalletData copy() {
        WalletData copy = new WalletData();
        System.arraycopy(this.amounts, 0, copy.amounts, 0, Currency.COUNT);
        return copy;
    }
}
