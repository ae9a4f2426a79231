// Stand-in for FTB Quests' and FTB Teams' data, which can't be had here.
package host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import dev.ftb.mods.ftbquests.api.FTBQuestsAPI;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestFile;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

/** The runner's {@code quest}, {@code complete} and {@code party} lines. */
public final class FtbLines {

    /** The one chapter, in the one chapter group; null until the first quest. */
    private static Chapter chapter;

    /** Adds a quest (hex id such as {@code 1A2B3C4D5E6F7081}); the quest files are made on first use. */
    public static void quest(String hexId, String title) {
        long id = Long.parseUnsignedLong(hexId, 16);
        if (chapter == null) {
            chapter = new Chapter(new ArrayList<>());
            List<ChapterGroup> groups = List.of(new ChapterGroup(List.of(chapter)));
            FTBQuestsAPI.serverFile = new QuestFile(groups);
            ClientQuestFile.INSTANCE = new ClientQuestFile(groups);
        }
        if (FTBQuestsAPI.serverFile.getBase(id) != null) throw new IllegalArgumentException("Quest " + hexId + " exists already");
        chapter.getQuests().add(new Quest(id, title));
    }

    /** Marks the quest completed for that player. */
    public static void complete(String playerName, String hexId) {
        QuestFile file = FTBQuestsAPI.serverFile;
        Quest quest = file == null ? null : file.getBase(Long.parseUnsignedLong(hexId, 16));
        if (quest == null) throw new IllegalArgumentException("No quest " + hexId);
        file.getOrCreateTeamData(uuid(playerName)).setCompleted(quest);
    }

    /** Those players now share one team (leaving any other), its id made from their sorted names. */
    public static void party(List<String> names) {
        List<String> sorted = names.stream().sorted().toList();
        Team team = new Team(UUID.nameUUIDFromBytes(("party:" + String.join(",", sorted)).getBytes(StandardCharsets.UTF_8)));
        sorted.forEach(n -> FTBTeamsAPI.api().getManager().join(uuid(n), team));
    }

    /** The UUID the game gives an offline player of that name. */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
