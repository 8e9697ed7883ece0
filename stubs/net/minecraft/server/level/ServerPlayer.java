// Stand-in for Minecraft's ServerPlayer: a player's id, level and position on a server.
package net.minecraft.server.level;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {

    private final MinecraftServer server;
    private final UUID uuid;
    /**
     * Fixed for the player's lifetime; Minecraft's player moves to a new level on a dimension
     * change.
     */
    private final Level level;
    private double x, y, z;
    private float yRot, xRot;

    public ServerPlayer(MinecraftServer server, UUID uuid, Level level) {
        this.server = server;
        this.uuid = uuid;
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * Builds a new profile from the id alone on each call; Minecraft returns the stored profile
     * with its name.
     */
    public GameProfile getGameProfile() {
        return new GameProfile(uuid);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yaw;
        this.xRot = pitch;
    }
}
