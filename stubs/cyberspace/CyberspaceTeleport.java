// Stand-in for the cyberspace mod's CyberspaceTeleport: moves a player within the Private
// Cyberspace.
package cyberspace;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class CyberspaceTeleport {

    private CyberspaceTeleport() {}

    /** Moves the player to its own saved position; false when it has none. */
    public static boolean teleportOwnWithoutPush(ServerPlayer player) {
        CyberspaceLocationData data = CyberspaceLocationData.get(player.getServer());
        UUID playerUUID = player.getUUID();
        if (!data.hasOwnPosition(playerUUID)) {
            return false;
        }
        CyberspaceLocationData.SavedPosition position = data.getOwnPosition(playerUUID);
        player.moveTo(position.x(), position.y(), position.z(), position.yaw(), position.pitch());
        return true;
    }
}
