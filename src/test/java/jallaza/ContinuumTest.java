package jallaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContinuumTest {

    @TempDir
    Path game;

    Path saveA;

    @BeforeEach
    void openGameDirectory() {
        FMLPaths.GAMEDIR.set(game);
        ContinuumPrivateData.resetForNewSelection();
        saveA = game.resolve("saves").resolve("A").toAbsolutePath().normalize();
    }

    private static IEventBus bus(Class<?> subscriber) {
        IEventBus bus = BusBuilder.builder().build();
        bus.register(subscriber);
        return bus;
    }

    private static CommandDispatcher<CommandSourceStack> commands() {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        bus(ContinuumCommands.class).post(new RegisterCommandsEvent(dispatcher));
        return dispatcher;
    }

    private static Properties pending() throws Exception {
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(ContinuumSelection.getPendingSelectionFile())) {
            properties.load(input);
        }
        return properties;
    }

    @Test
    void initializeSchedulesASaveWithAnOriginalAndAsksToConfirmOverAGlobalCopy() throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher = commands();
        List<String> failures = new ArrayList<>();
        MinecraftServer singleplayer = new MinecraftServer(saveA, true);
        ServerPlayer owner = new ServerPlayer(singleplayer, UUID.randomUUID(), null);
        singleplayer.setSingleplayerProfile(owner.getGameProfile());
        CommandSourceStack player = new CommandSourceStack(singleplayer, owner, 0) {
            @Override
            public void sendFailure(Component message) {
                failures.add(message.getString());
            }
        };
        Path original = ContinuumSelection.getOriginalPrivatePath(saveA);
        for (String folder : List.of("region", "entities", "poi")) {
            Files.createDirectories(original.resolve(folder));
        }

        // Empty folders are no world data.
        assertEquals(0, dispatcher.execute("continuum initialize", player));
        assertFalse(Files.exists(ContinuumSelection.getPendingSelectionFile()));

        Files.writeString(original.resolve("poi").resolve("r.0.0.mca"), "poi");
        assertEquals(1, dispatcher.execute("continuum initialize", player));
        assertEquals(saveA.toString(), pending().getProperty("sourceWorld"));
        assertEquals("false", pending().getProperty("replaceExistingGlobal"));

        Files.delete(ContinuumSelection.getPendingSelectionFile());
        Path globalRegion = ContinuumPaths.getPrivateCyberspacePath().resolve("region");
        Files.createDirectories(globalRegion);
        Files.writeString(globalRegion.resolve("r.0.0.mca"), "global");
        assertEquals(0, dispatcher.execute("continuum initialize", player));
        assertEquals("/continuum initialize confirm", failures.get(failures.size() - 1));
        assertFalse(Files.exists(ContinuumSelection.getPendingSelectionFile()));

        assertEquals(1, dispatcher.execute("continuum initialize confirm", player));
        assertEquals("true", pending().getProperty("replaceExistingGlobal"));
    }

    @Test
    void initializeNeedsPermissionLevelTwoOnADedicatedServerAndFromALanGuest() {
        CommandDispatcher<CommandSourceStack> dispatcher = commands();
        MinecraftServer dedicated = new MinecraftServer(saveA, false);

        assertThrows(IllegalArgumentException.class,
                () -> dispatcher.execute("continuum initialize", new CommandSourceStack(dedicated, null, 0)));
        // Let in, then refused for the save's missing original.
        assertEquals(0, dispatcher.execute("continuum initialize", new CommandSourceStack(dedicated, null, 2)));

        MinecraftServer openToLan = new MinecraftServer(saveA, true);
        openToLan.setSingleplayerProfile(new ServerPlayer(openToLan, UUID.randomUUID(), null).getGameProfile());
        ServerPlayer guest = new ServerPlayer(openToLan, UUID.randomUUID(), null);
        assertThrows(IllegalArgumentException.class,
                () -> dispatcher.execute("continuum initialize confirm", new CommandSourceStack(openToLan, guest, 0)));
    }

    @Test
    void reopeningTheChosenSaveBacksUpTheGlobalCopyAndCopiesInItsOriginal() throws Exception {
        Path originalRegion = ContinuumSelection.getOriginalPrivatePath(saveA).resolve("region");
        Path globalRegion = ContinuumPaths.getPrivateCyberspacePath().resolve("region");
        Files.createDirectories(originalRegion);
        Files.createDirectories(globalRegion);
        Files.writeString(originalRegion.resolve("r.0.0.mca"), "chosen");
        Files.writeString(globalRegion.resolve("r.0.0.mca"), "old");
        UUID player = UUID.randomUUID();
        ContinuumPrivateData.claimSlot(player, 3);
        ContinuumSelection.scheduleSelection(saveA, true);

        ContinuumMigration.applyPendingSelection(game.resolve("saves").resolve("B"));
        assertEquals("old", Files.readString(globalRegion.resolve("r.0.0.mca")));
        assertTrue(Files.exists(ContinuumSelection.getPendingSelectionFile()));

        ContinuumMigration.applyPendingSelection(saveA);
        assertEquals("chosen", Files.readString(globalRegion.resolve("r.0.0.mca")));
        assertEquals("chosen", Files.readString(originalRegion.resolve("r.0.0.mca")));
        try (Stream<Path> backups = Files.list(ContinuumSelection.getContinuumRoot().resolve("backups"))) {
            Path backup = backups.findFirst().orElseThrow();
            assertEquals("old", Files.readString(backup.resolve("region").resolve("r.0.0.mca")));
            assertTrue(Files.exists(backup.resolve("data").resolve("continuum_private_data.dat")));
        }
        assertEquals(-1, ContinuumPrivateData.getSlot(player));
        assertFalse(Files.exists(ContinuumSelection.getPendingSelectionFile()));
    }

    @Test
    void theLockIsRefusedWhileAnotherHolderHasItAndTakenOnceItIsFree() throws Exception {
        Path lockFile = ContinuumSelection.getContinuumRoot().resolve("continuum.lock");
        Files.createDirectories(lockFile.getParent());
        try (FileChannel other = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock held = other.lock()) {
            IllegalStateException refused = assertThrows(IllegalStateException.class, ContinuumLock::acquireOrThrow);
            assertTrue(refused.getMessage().contains("already in use by another"));
        }
        ContinuumLock.acquireOrThrow();
        ContinuumLock.release();
    }

    @Test
    void serverStopReleasesTheLockAndForgetsThatServersSyncedPlayers() throws Exception {
        MinecraftServer server = new MinecraftServer(saveA, true);
        ServerPlayer player = new ServerPlayer(server, UUID.randomUUID(), new Level(ContinuumPaths.PRIVATE_CYBERSPACE));
        ContinuumLock.acquireOrThrow();
        ContinuumPositionSession.markSynced(player);

        bus(ContinuumServerEvents.class).post(new ServerStoppedEvent(server));

        assertFalse(ContinuumPositionSession.isSynced(player));
        try (FileChannel other = FileChannel.open(ContinuumSelection.getContinuumRoot().resolve("continuum.lock"),
                StandardOpenOption.WRITE); FileLock lock = other.tryLock()) {
            assertNotNull(lock);
        }
    }

    @Test
    void claimSlotKeepsAPlayersSlotAndElseFallsBackToTheLowestFreeOne() {
        UUID first = UUID.randomUUID();
        assertEquals(0, ContinuumPrivateData.claimSlot(first, 0));
        assertEquals(1, ContinuumPrivateData.claimSlot(UUID.randomUUID(), 1));
        assertEquals(3, ContinuumPrivateData.claimSlot(UUID.randomUUID(), 3));

        assertEquals(2, ContinuumPrivateData.claimSlot(UUID.randomUUID(), 1));
        assertEquals(4, ContinuumPrivateData.claimSlot(UUID.randomUUID(), -1));
        assertEquals(0, ContinuumPrivateData.claimSlot(first, 5));
    }
}
