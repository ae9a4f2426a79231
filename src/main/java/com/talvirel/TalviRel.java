/*
 * Entry point for the mod, wired up entirely from the constructor that NeoForge calls with the mod
 * event bus. It registers the two config specs, then attaches the deferred registers for items,
 * data attachments and creative tabs, plus the packet registration and common-setup listeners, to
 * the mod bus. Game-wide handlers go on NeoForge.EVENT_BUS instead: the server event class,
 * command registration and server start. The deferred registers must be attached here, during
 * construction, before the mod bus fires its registry events.
 */
package com.talvirel;

import com.mojang.logging.LogUtils;
import com.talvirel.command.TCoinsCommand;
import com.talvirel.command.TShopCommand;
import com.talvirel.config.TalviRelConfig;
import com.talvirel.config.TalviRelNameConfig;
import com.talvirel.event.ModServerEvents;
import com.talvirel.network.ModPackets;
import com.talvirel.registry.ModAttachments;
import com.talvirel.registry.ModCreativeTabs;
import com.talvirel.registry.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(TalviRel.MOD_ID)
public class TalviRel {

    public static final String MOD_ID = "talvirel";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TalviRel(IEventBus modEventBus, ModContainer modContainer) {
        TalviRelConfig.register(modContainer);
        TalviRelNameConfig.register(modContainer);

        ModItems.ITEMS.register(modEventBus);
        ModAttachments.ATTACHMENT_TYPES.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);
        modEventBus.addListener(ModPackets::register);
        modEventBus.addListener(this::commonSetup);

        // Registering a Class, not an instance, makes the bus pick up only its static
        // @SubscribeEvent methods.
        NeoForge.EVENT_BUS.register(ModServerEvents.class);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("TalviRel common setup complete");
    }

    /**
     * RegisterCommandsEvent fires each time a server builds its dispatcher, so both command trees
     * are re-added for every server or reload.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        TShopCommand.register(event.getDispatcher());
        TCoinsCommand.register(event.getDispatcher());
    }

    private void onServerStarting(ServerStartingEvent event) {
    }
}
