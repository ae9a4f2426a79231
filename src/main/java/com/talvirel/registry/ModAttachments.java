/*
 * Declares a deferred register for NeoForge attachment types in the talvirel namespace and adds
 * one entry, a wallet attachment. Its default value comes from the WalletData constructor and it
 * is saved through WalletData.CODEC.
 */
package com.talvirel.registry;

import com.talvirel.wallet.WalletData;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModAttachments {

    // Registers the attachment type for wallet data
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
                    "talvirel");

    /**
     * The supplier gives a value only after registration has run, so code must not call get()
     * while classes are still loading.
     */
    public static final Supplier<AttachmentType<WalletData>> WALLET =
            ATTACHMENT_TYPES.register("wallet", () ->
                    AttachmentType.builder(WalletData::new)
                            .serialize(WalletData.CODEC)
                            .build());
}
