// Stand-in host, second half: does for this mod what Minecraft's singleplayer server and NeoForge
// do when a save is opened. Registers the mod's subscribers on a real event bus, posts
// RegisterCommandsEvent, opens the overworld and the Private Cyberspace, logs its owner in, runs
// console lines as that player until "stop" or the end of input, logs the player out and stops.
// Defined by the launcher's class loader, so the mod's mixins apply to all it reaches.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import cyberspace.CyberspaceAccessData;
import cyberspace.CyberspaceLocationData;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public final class Server {

    private static final String PRIVATE_CYBERSPACE = "cyberspace:cyberspace_dimension";

    private Server() {}

    /** args: gameDir saveDir playerUUID dimension x y z */
    public static void start(List<String> subscribers, String[] args) throws Exception {
        FMLPaths.GAMEDIR.set(Path.of(args[0]));
        IEventBus bus = BusBuilder.builder().build();
        for (String subscriber : subscribers) {
            bus.register(Class.forName(subscriber));
        }

        Path saveFolder = Path.of(args[1]);
        MinecraftServer server = new MinecraftServer(saveFolder, true);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        bus.post(new RegisterCommandsEvent(dispatcher));

        for (String level : List.of("minecraft:overworld", PRIVATE_CYBERSPACE)) {
            try {
                System.out.println("Level " + level + " is stored in "
                        + DimensionType.getStorageFolder(dimension(level), saveFolder));
            } catch (IllegalStateException e) {
                System.out.println(e.getMessage());
                System.exit(1);
            }
        }

        boolean inPrivateCyberspace = args[3].equals(PRIVATE_CYBERSPACE);
        ServerPlayer player = new ServerPlayer(server, UUID.fromString(args[2]), new Level(dimension(args[3])));
        server.setSingleplayerProfile(player.getGameProfile());
        player.moveTo(Double.parseDouble(args[4]), Double.parseDouble(args[5]), Double.parseDouble(args[6]), 0, 0);
        if (inPrivateCyberspace) {
            System.out.println("Private Cyberspace slot: "
                    + CyberspaceAccessData.get(server).getOrCreateSlot(player.getUUID()));
        }
        bus.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // Queued tasks run only here, so tasks queued by later commands never run, unlike on
        // Minecraft's ticking server.
        server.runQueuedTasks();
        System.out.println("Player " + player.getUUID() + " in " + args[3] + " at "
                + player.getX() + " " + player.getY() + " " + player.getZ());

        CommandSourceStack source = new CommandSourceStack(server, player, 0);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.equals("stop"); ) {
            try {
                dispatcher.execute(line, source);
            } catch (IllegalArgumentException e) {
                System.out.println("[failure] " + e.getMessage());
            }
        }

        // No PlayerLoggedOutEvent is posted; NeoForge posts one when a player leaves.
        if (inPrivateCyberspace) {
            CyberspaceLocationData.get(server).saveOwnPosition(player);
        }
        // NeoForge posts ServerStoppingEvent before this; this host never posts it.
        bus.post(new ServerStoppedEvent(server));
    }

    private static ResourceKey<Level> dimension(String id) {
        String[] parts = id.split(":", 2);
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]));
    }
}
