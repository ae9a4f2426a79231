/*
 * Reads each quest's code string and title from the client copy of FTB Quests, only through
 * reflection, so nothing here refers to FTB Quests types at compile time. It walks the quest
 * file's chapter groups, then each group's chapters, then each chapter's quests, building one
 * QuestInfo per quest. Every failure, including the mod being absent, is caught and logged at
 * debug level. Whatever was gathered before the failure is still returned.
 */
package com.talvirel.client;

import com.talvirel.TalviRel;
import com.talvirel.compat.FTBQuestsCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only access to FTB Quests quest data via reflection.
 * Returns quest list directly from ClientQuestFile.INSTANCE.
 */
@OnlyIn(Dist.CLIENT)
public class ClientFTBQuestsHelper {

    /**
     * Loads all quests from the client-side FTBQuests registry.
     * Returns an empty or partial list if FTBQuests is absent or reading fails.
     */
    public static List<FTBQuestsCompat.QuestInfo> getClientQuests() {
        List<FTBQuestsCompat.QuestInfo> result = new ArrayList<>();
        try {
            // If FTB Quests is not installed this throws ClassNotFoundException, which the catch
            // below turns into an empty result.
            Class<?> clientFileClass = Class.forName("dev.ftb.mods.ftbquests.client.ClientQuestFile");
            Field instanceField = clientFileClass.getField("INSTANCE");
            // INSTANCE is static, so the receiver passed to get is null.
            Object clientFile = instanceField.get(null);
            // A null instance means there is no client quest file yet, so the list comes back
            // empty rather than failing.
            if (clientFile == null) {
                return result;
            }

            // getDeclaredField searches only the one class it is called on, so the field must be
            // declared on the direct superclass of the instance's runtime class; any other layout
            // throws and ends the scan.
            Field cgField = clientFile.getClass().getSuperclass().getDeclaredField("chapterGroups");
            // Needed to read the field if it is not public.
            cgField.setAccessible(true);
            List<?> chapterGroups = (List<?>) cgField.get(clientFile);

            // Cache methods
            Method getChapters = null;
            Method getQuests = null;
            Method getCodeString = null;
            Method getTitle = null;

            for (Object group : chapterGroups) {
                if (getChapters == null) {
                    getChapters = group.getClass().getMethod("getChapters");
                }
                List<?> chapters = (List<?>) getChapters.invoke(group);
                for (Object chapter : chapters) {
                    if (getQuests == null) {
                        getQuests = chapter.getClass().getMethod("getQuests");
                    }
                    List<?> quests = (List<?>) getQuests.invoke(chapter);
                    for (Object quest : quests) {
                        if (getCodeString == null) {
                            getCodeString = quest.getClass().getMethod("getCodeString");
                        }
                        if (getTitle == null) {
                            getTitle = quest.getClass().getMethod("getTitle");
                        }
                        String hexId = (String) getCodeString.invoke(quest);
                        Object titleComponent = getTitle.invoke(quest);
                        // Looked up for every quest rather than cached, because the title
                        // component's runtime class can differ from quest to quest.
                        Method getString = titleComponent.getClass().getMethod("getString");
                        String title = (String) getString.invoke(titleComponent);
                        // A null or blank title falls back to the code string; a title of three
                        // spaces, for example, is shown as the quest's code string.
                        if (title == null || title.isBlank()) {
                            title = hexId;
                        }
                        result.add(new FTBQuestsCompat.QuestInfo(hexId, title));
                    }
                }
            }
        } catch (Throwable e) {
            TalviRel.LOGGER.debug("FTBQuests client helper: error reading quests: {}", e.getMessage());
        }
        return result;
    }
}
