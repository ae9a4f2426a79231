// Stand-in for FML's FMLCommonSetupEvent, which can't be had here.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {}
