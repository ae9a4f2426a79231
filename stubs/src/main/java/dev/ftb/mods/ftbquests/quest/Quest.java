// Stand-in for FTB Quests, which can't be had here.
package dev.ftb.mods.ftbquests.quest;

import net.minecraft.network.chat.Component;

public record Quest(long id, String name) {

    /** The id as 16 upper-case hex digits. */
    public String getCodeString() { return String.format("%016X", id); }

    public Component getTitle() { return Component.literal(name); }
}
