// Stand-in for the cyberspace mod's CyberspaceAccessData: which player owns which Private
// Cyberspace slot, one instance per server, in memory.
package cyberspace;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class CyberspaceAccessData {

    private static final Map<MinecraftServer, CyberspaceAccessData> INSTANCES = new HashMap<>();

    private final Map<UUID, Integer> slots = new HashMap<>();

    public static synchronized CyberspaceAccessData get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, s -> new CyberspaceAccessData());
    }

    /** -1 when the player has no slot. */
    public int getSlot(UUID playerUUID) {
        return slots.getOrDefault(playerUUID, -1);
    }

    public UUID getOwnerForSlot(int slot) {
        for (Map.Entry<UUID, Integer> entry : slots.entrySet()) {
            if (entry.getValue() == slot) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The player's slot, or the lowest free one, given to the player. */
    public int getOrCreateSlot(UUID playerUUID) {
        int slot = getSlot(playerUUID);
        if (slot >= 0) {
            return slot;
        }
        slot = 0;
        while (getOwnerForSlot(slot) != null) {
            slot++;
        }
        slots.put(playerUUID, slot);
        return slot;
    }
}
