// Stand-in for FTB Quests, which can't be had here.
package dev.ftb.mods.ftbquests.api;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.QuestFile;

public final class FTBQuestsAPI {

    private static final FTBQuestsAPI API = new FTBQuestsAPI();

    /** The server's quest file: null until the host makes one. */
    public static QuestFile serverFile;

    public static FTBQuestsAPI api() { return API; }

    public QuestFile getQuestFile(boolean isClient) { return isClient ? ClientQuestFile.INSTANCE : serverFile; }
}
