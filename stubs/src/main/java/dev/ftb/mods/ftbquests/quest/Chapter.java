// Stand-in for FTB Quests, which can't be had here.
package dev.ftb.mods.ftbquests.quest;

import java.util.List;

public record Chapter(List<Quest> quests) {

    public List<Quest> getQuests() { return quests; }
}
