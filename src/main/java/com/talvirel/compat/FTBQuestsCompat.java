/*
 * Checks through reflection whether a player's team has completed an FTB Quests quest, so the mod
 * runs whether or not FTB Quests is installed. isLoaded caches the mod-list lookup, and
 * isQuestCompleted then walks from the API to the quest file, the quest and the team data. Every
 * path that cannot give a definite answer returns true, so an absent mod, a bad id or a lookup
 * error counts as completed.
 */
package com.talvirel.compat;

import com.talvirel.TalviRel;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;

public class FTBQuestsCompat {

    /**
     * Null until first asked; after that it holds the cached answer, so ModList is queried only
     * once.
     */
    private static Boolean loaded = null;

    public static boolean isLoaded() {
        if (loaded == null) {
            loaded = ModList.get().isLoaded("ftbquests");
        }
        return loaded;
    }

    public record QuestInfo(String hexId, String title) {}

    public static boolean isQuestCompleted(ServerPlayer player, String questId) {
        // A null or blank id means there is no quest requirement, so the check passes.
        if (!isLoaded() || questId == null || questId.isBlank()) return true;
        try {
            long id;
            try {
                // Ids are unsigned hexadecimal longs: "ff" parses to 255, while a leading minus
                // sign or a non-hex digit lands in the catch below.
                id = Long.parseUnsignedLong(questId.trim(), 16);
            } catch (NumberFormatException e) {
                TalviRel.LOGGER.debug("FTBQuests compat: invalid quest id '{}': {}", questId, e.getMessage());
                return true;
            }
            Class<?> apiClass = Class.forName("dev.ftb.mods.ftbquests.api.FTBQuestsAPI");
            Method getApi = apiClass.getMethod("api");
            Object api = getApi.invoke(null);

            Method getQuestFile = api.getClass().getMethod("getQuestFile", boolean.class);
            Object questFile = getQuestFile.invoke(api, false);
            if (questFile == null) return true;

            Method getBase = questFile.getClass().getMethod("getBase", long.class);
            Object quest = getBase.invoke(questFile, id);
            if (quest == null) {
                TalviRel.LOGGER.debug("FTBQuests compat: quest '{}' not found", questId);
                return true;
            }

            Method getTeamData = questFile.getClass().getMethod("getOrCreateTeamData", Entity.class);
            Object teamData = getTeamData.invoke(questFile, player);
            if (teamData == null) return true;

            // isCompleted is matched by name and arity rather than by exact signature. The first
            // one-argument overload whose invoke succeeds decides the result, and overloads that
            // reject the quest argument are skipped.
            for (Method m : teamData.getClass().getMethods()) {
                if (m.getName().equals("isCompleted") && m.getParameterCount() == 1) {
                    try {
                        return (Boolean) m.invoke(teamData, quest);
                    } catch (Exception ignored) {}
                }
            }

            return true;
        } catch (Throwable t) {
            TalviRel.LOGGER.debug("FTBQuests compat: error checking quest '{}' for {}: {}", questId, player.getName().getString(), t.getMessage());
            return true;
        }
    }
}
