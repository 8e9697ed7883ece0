/*
 * Keeps each player's slot number, saved Private Cyberspace position and last recorded Y, both in
 * memory and in one compressed NBT file in the global private_cyberspace folder. Every public
 * method except resetForNewSelection first calls ensureLoaded, which reads the file once, and each
 * method that changes data rewrites the whole file through save. resetForNewSelection empties
 * memory, deletes the file and marks the data unloaded. Every method that touches the three maps
 * is synchronized on the class.
 */
package jallaza;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;

public final class ContinuumPrivateData {

    private static final Map<UUID, Integer> SLOTS = new HashMap<>();
    private static final Map<UUID, PrivatePosition> POSITIONS = new HashMap<>();
    private static final Map<UUID, Double> LAST_OWN_Y = new HashMap<>();

    private static boolean loaded = false;

    private ContinuumPrivateData() {}

    private static Path getDataFile() {
        return ContinuumPaths.getPrivateCyberspacePath()
                .resolve("data")
                .resolve("continuum_private_data.dat");
    }

    private static synchronized void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a file that fails to load is not retried on every call, and
        // entries read before the failure stay in memory.
        loaded = true;

        Path file = getDataFile();
        if (!Files.exists(file)) return;

        try {
            // A missing section comes back as an empty compound, so the file simply loads nothing
            // for it.
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());

            CompoundTag slotsTag = root.getCompound("Slots");
            for (String key : slotsTag.getAllKeys()) {
                try {
                    // Each entry is parsed on its own, so a key that is not a valid UUID, or a
                    // malformed entry, is skipped without losing the rest.
                    UUID playerUUID = UUID.fromString(key);
                    int slot = slotsTag.getInt(key);
                    SLOTS.put(playerUUID, slot);
                } catch (Exception ignored) {
                }
            }

            CompoundTag positionsTag = root.getCompound("Positions");
            for (String key : positionsTag.getAllKeys()) {
                try {
                    UUID playerUUID = UUID.fromString(key);
                    CompoundTag positionTag = positionsTag.getCompound(key);

                    POSITIONS.put(
                            playerUUID,
                            new PrivatePosition(
                                    positionTag.getDouble("X"),
                                    positionTag.getDouble("Y"),
                                    positionTag.getDouble("Z"),
                                    positionTag.getFloat("Yaw"),
                                    positionTag.getFloat("Pitch")
                            )
                    );
                } catch (Exception ignored) {
                }
            }

            CompoundTag lastYTag = root.getCompound("LastOwnY");
            for (String key : lastYTag.getAllKeys()) {
                try {
                    UUID playerUUID = UUID.fromString(key);
                    LAST_OWN_Y.put(playerUUID, lastYTag.getDouble(key));
                } catch (Exception ignored) {
                }
            }

        } catch (Exception e) {
            System.err.println("[Continuum] Could not load global private data.");
            e.printStackTrace();
        }
    }

    /**
     * Failures are logged and swallowed, so the in-memory change stands even when the file was not
     * written.
     */
    private static synchronized void save() {
        try {
            Path file = getDataFile();
            Files.createDirectories(file.getParent());

            CompoundTag root = new CompoundTag();

            CompoundTag slotsTag = new CompoundTag();
            for (Map.Entry<UUID, Integer> entry : SLOTS.entrySet()) {
                slotsTag.putInt(entry.getKey().toString(), entry.getValue());
            }
            root.put("Slots", slotsTag);

            CompoundTag positionsTag = new CompoundTag();
            for (Map.Entry<UUID, PrivatePosition> entry : POSITIONS.entrySet()) {
                PrivatePosition position = entry.getValue();

                CompoundTag positionTag = new CompoundTag();
                positionTag.putDouble("X", position.x());
                positionTag.putDouble("Y", position.y());
                positionTag.putDouble("Z", position.z());
                positionTag.putFloat("Yaw", position.yaw());
                positionTag.putFloat("Pitch", position.pitch());

                positionsTag.put(entry.getKey().toString(), positionTag);
            }
            root.put("Positions", positionsTag);

            CompoundTag lastYTag = new CompoundTag();
            for (Map.Entry<UUID, Double> entry : LAST_OWN_Y.entrySet()) {
                lastYTag.putDouble(entry.getKey().toString(), entry.getValue());
            }
            root.put("LastOwnY", lastYTag);

            NbtIo.writeCompressed(root, file);

        } catch (Exception e) {
            System.err.println("[Continuum] Could not save global private data.");
            e.printStackTrace();
        }
    }

    public static synchronized int getSlot(UUID playerUUID) {
        ensureLoaded();
        // -1 means the player has no slot.
        return SLOTS.getOrDefault(playerUUID, -1);
    }

    public static synchronized UUID getOwnerForSlot(int slot) {
        ensureLoaded();

        // Linear scan. If two players share a slot, which one is returned follows HashMap
        // iteration order.
        for (Map.Entry<UUID, Integer> entry : SLOTS.entrySet()) {
            if (entry.getValue() == slot) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * A player who already has a slot keeps it, whatever is preferred. Otherwise the preferred
     * slot is used if it is non-negative and free, else the lowest free slot counting up from 0.
     * For example, with slots 0, 1 and 3 taken and preferred 1, the scan checks 0 and 1 and
     * assigns 2.
     */
    public static synchronized int claimSlot(UUID playerUUID, int preferredSlot) {
        ensureLoaded();

        Integer existing = SLOTS.get(playerUUID);
        if (existing != null) return existing;

        int slot = preferredSlot;

        if (slot < 0 || getOwnerForSlot(slot) != null) {
            slot = 0;
            while (getOwnerForSlot(slot) != null) {
                slot++;
            }
        }

        SLOTS.put(playerUUID, slot);
        save();
        return slot;
    }

    public static synchronized void savePosition(ServerPlayer player) {
        ensureLoaded();

        POSITIONS.put(
                player.getUUID(),
                new PrivatePosition(
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        player.getYRot(),
                        player.getXRot()
                )
        );

        // Saving a position also records its Y as the last own Y.
        LAST_OWN_Y.put(player.getUUID(), player.getY());
        save();
    }

    public static synchronized PrivatePosition getPosition(UUID playerUUID) {
        ensureLoaded();
        return POSITIONS.get(playerUUID);
    }

    public static synchronized boolean hasPosition(UUID playerUUID) {
        ensureLoaded();
        return POSITIONS.containsKey(playerUUID);
    }

    public static synchronized void setLastOwnY(UUID playerUUID, double y) {
        ensureLoaded();
        LAST_OWN_Y.put(playerUUID, y);
        save();
    }

    /**
     * Returns null, not a default, when no Y has been recorded.
     */
    public static synchronized Double getLastOwnY(UUID playerUUID) {
        ensureLoaded();
        return LAST_OWN_Y.get(playerUUID);
    }

    /**
     * Memory is cleared and loaded is reset even if the delete fails; in that case the next access
     * reads the old file back in.
     */
    public static synchronized void resetForNewSelection() {
        SLOTS.clear();
        POSITIONS.clear();
        LAST_OWN_Y.clear();
        loaded = false;

        try {
            Files.deleteIfExists(getDataFile());
        } catch (Exception e) {
            System.err.println("[Continuum] Could not reset global private data.");
            e.printStackTrace();
        }
    }

    /**
     * Coordinates are doubles and yaw and pitch are floats, matching the NBT types written in
     * save.
     */
    public record PrivatePosition(
            double x,
            double y,
            double z,
            float yaw,
            float pitch
    ) {}
}
