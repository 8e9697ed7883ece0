/*
 * Tracks, for each running server instance, which player UUIDs have been marked synced. The map is
 * keyed by the MinecraftServer object, so a new server instance starts with none, and clear drops
 * one server's set. A player with no server is ignored by markSynced and reported unsynced by
 * isSynced.
 */
package jallaza;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ContinuumPositionSession {

    private static final Map<MinecraftServer, Set<UUID>>
            SYNCED_PLAYERS = new HashMap<>();

    private ContinuumPositionSession() {}

    public static synchronized void markSynced(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;

        SYNCED_PLAYERS
                .computeIfAbsent(server, s -> new HashSet<>())
                .add(player.getUUID());
    }

    public static synchronized boolean isSynced(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return false;

        Set<UUID> players = SYNCED_PLAYERS.get(server);
        return players != null && players.contains(player.getUUID());
    }

    public static synchronized void clear(MinecraftServer server) {
        if (server != null) {
            SYNCED_PLAYERS.remove(server);
        }
    }
}
