// Stand-in for FTB Teams, which can't be had here.
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The API and its team manager in one: each player's party; a player in no party has no team here. */
public final class FTBTeamsAPI {

    private static final FTBTeamsAPI API = new FTBTeamsAPI();
    private final Map<UUID, Team> teams = new HashMap<>();

    public static FTBTeamsAPI api() { return API; }

    public FTBTeamsAPI getManager() { return this; }

    public Optional<Team> getTeamForPlayer(ServerPlayer player) { return Optional.ofNullable(teams.get(player.getUUID())); }

    /** The player joins the team, leaving any other. */
    public void join(UUID player, Team team) { teams.put(player, team); }
}
