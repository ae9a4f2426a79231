// Stand-in for FTB Quests, which can't be had here.
package dev.ftb.mods.ftbquests.quest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

/** Chapter groups holding chapters holding quests, and each player's completion data. */
public class QuestFile {

    protected final List<ChapterGroup> chapterGroups;
    private final Map<UUID, TeamData> teamData = new HashMap<>();

    public QuestFile(List<ChapterGroup> chapterGroups) { this.chapterGroups = chapterGroups; }

    /** The quest with that id, or null. */
    public Quest getBase(long id) {
        return chapterGroups.stream().flatMap(g -> g.getChapters().stream()).flatMap(c -> c.getQuests().stream())
                .filter(q -> q.id() == id).findFirst().orElse(null);
    }

    public TeamData getOrCreateTeamData(Entity player) { return getOrCreateTeamData(player.getUUID()); }

    public TeamData getOrCreateTeamData(UUID player) { return teamData.computeIfAbsent(player, u -> new TeamData()); }
}
