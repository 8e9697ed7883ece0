// Stand-in for the cyberspace mod's CyberspaceLocationData: each player's own position in the
// Private Cyberspace, one instance per server, in memory.
package cyberspace;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CyberspaceLocationData {

    private static final Map<MinecraftServer, CyberspaceLocationData> INSTANCES = new HashMap<>();

    private final Map<UUID, SavedPosition> positions = new HashMap<>();

    public static synchronized CyberspaceLocationData get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, s -> new CyberspaceLocationData());
    }

    public void saveOwnPosition(ServerPlayer player) {
        positions.put(player.getUUID(), new SavedPosition(
                player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()));
    }

    public SavedPosition getOwnPosition(UUID playerUUID) {
        return positions.get(playerUUID);
    }

    public boolean hasOwnPosition(UUID playerUUID) {
        return positions.containsKey(playerUUID);
    }

    record SavedPosition(double x, double y, double z, float yaw, float pitch) {}
}
