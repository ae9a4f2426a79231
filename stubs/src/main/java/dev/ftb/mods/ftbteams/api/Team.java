// Stand-in for FTB Teams, which can't be had here.
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

public record Team(UUID id) {

    public UUID getId() { return id; }
}
