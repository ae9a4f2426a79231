// Stand-in for FTB Quests, which can't be had here.
package dev.ftb.mods.ftbquests.quest;

import java.util.List;

public record ChapterGroup(List<Chapter> chapters) {

    public List<Chapter> getChapters() { return chapters; }
}
