package com.talvirel.compat;

import com.talvirel.TalviRel;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public class FTBTeamsCompat {

    /**
     * Boxed Boolean so that null means "not checked yet", as in FTBQuestsCompat.
     */
    private static Boolean loaded = null;

    public static boolean isLoaded() {
        if (loaded == null) {
            loaded = ModList.get().isLoaded("ftbteams");
        }
        return loaded;
    }

    /**
     * The id of the player's FTB Teams team, reached by reflection; null when the mod is absent,
     * the player has no team, or anything fails.
     */
    public static UUID getTeamId(ServerPlayer player) {
        if (!isLoaded()) return null;
        try {
            Class<?> apiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            Object api = apiClass.getMethod("api").invoke(null);
            Object manager = api.getClass().getMethod("getManager").invoke(api);
            Optional<?> team = (Optional<?>) manager.getClass()
                    .getMethod("getTeamForPlayer", ServerPlayer.class).invoke(manager, player);
            if (team.isEmpty()) return null;
            return (UUID) team.get().getClass().getMethod("getId").invoke(team.get());
        } catch (Throwable t) {
            TalviRel.LOGGER.debug("FTBTeams compat: error reading the team of {}: {}", player.getName().getString(), t.getMessage());
            return null;
        }
    }
}
