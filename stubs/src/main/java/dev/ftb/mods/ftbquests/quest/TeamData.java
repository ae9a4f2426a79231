// Stand-in for FTB Quests, which can't be had here.
package dev.ftb.mods.ftbquests.quest;

import java.util.HashSet;
import java.util.Set;

/** The quests one player has completed. */
public class TeamData {

    private final Set<Long> completed = new HashSet<>();

    public boolean isCompleted(Quest quest) { return completed.contains(quest.id()); }

    public void setCompleted(Quest quest) { completed.add(quest.id()); }
}
