// Stand-in for FTB Quests, which can't be had here.
package dev.ftb.mods.ftbquests.client;

import java.util.List;

import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.QuestFile;

/** The client's quest file; server and client share one process, so it holds the server's quests. */
public class ClientQuestFile extends QuestFile {

    /** Null until the host makes one. */
    public static ClientQuestFile INSTANCE;

    public ClientQuestFile(List<ChapterGroup> chapterGroups) { super(chapterGroups); }
}
