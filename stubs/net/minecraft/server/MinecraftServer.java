// Stand-in for Minecraft's MinecraftServer: a save, and the tasks queued for its next tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {

    private final Path worldFolder;
    private final boolean singleplayer;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private GameProfile singleplayerProfile;

    public MinecraftServer(Path worldFolder, boolean singleplayer) {
        this.worldFolder = worldFolder;
        this.singleplayer = singleplayer;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }

    public boolean isSingleplayer() {
        return singleplayer;
    }

    public void setSingleplayerProfile(GameProfile profile) {
        this.singleplayerProfile = profile;
    }

    /** Whether this is the account that opened the singleplayer world (and may open it to LAN). */
    public boolean isSingleplayerOwner(GameProfile profile) {
        return profile.equals(singleplayerProfile);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** The host's tick: runs the tasks queued so far. */
    public void runQueuedTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
