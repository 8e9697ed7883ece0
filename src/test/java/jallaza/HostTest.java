package jallaza;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in host as the README does, each run a game opening one save. */
class HostTest {

    private static final String PRIVATE_CYBERSPACE = "cyberspace:cyberspace_dimension";

    @TempDir
    Path game;

    private Process start(String save, UUID player, String dimension, String... position) throws IOException {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                "target/classes" + File.pathSeparator + Files.readString(Path.of("target", "classpath")).trim(),
                "host.Launcher", game.toString(), game.resolve("saves").resolve(save).toString(),
                player.toString(), dimension));
        command.addAll(List.of(position));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    private static String finish(Process host, String console) throws Exception {
        host.getOutputStream().write(console.getBytes());
        host.getOutputStream().close();
        String output = new String(host.getInputStream().readAllBytes());
        host.waitFor();
        return output;
    }

    @Test
    void everySaveSharesTheChosenPrivateCyberspaceWithItsSlotsAndPositions() throws Exception {
        Path region = ContinuumSelection.getOriginalPrivatePath(game.resolve("saves").resolve("A")).resolve("region");
        Files.createDirectories(region);
        Files.writeString(region.resolve("r.0.0.mca"), "chunk");
        UUID other = UUID.randomUUID();
        UUID player = UUID.randomUUID();

        String chosen = finish(start("A", player, "minecraft:overworld", "0", "64", "0"), "continuum initialize\n");
        assertTrue(chosen.contains("This save has been selected as the global Private Cyberspace."), chosen);

        String migrated = finish(start("A", other, PRIVATE_CYBERSPACE, "0", "64", "0"), "");
        Path global = game.resolve("jallaza").resolve("private_cyberspace");
        assertTrue(migrated.contains(PRIVATE_CYBERSPACE + " is stored in " + global), migrated);
        assertTrue(Files.exists(global.resolve("region").resolve("r.0.0.mca")));

        String closed = finish(start("A", player, PRIVATE_CYBERSPACE, "10.5", "70", "-3"), "");
        assertTrue(closed.contains("slot: 1"), closed);

        // Save B's own data knows neither player. While B holds the lock, another game is refused.
        Process saveB = start("B", player, PRIVATE_CYBERSPACE, "1", "2", "3");
        BufferedReader output = new BufferedReader(new InputStreamReader(saveB.getInputStream()));
        StringBuilder opened = new StringBuilder();
        String line;
        do {
            line = output.readLine();
            opened.append(line).append('\n');
        } while (!line.startsWith("Player "));
        assertTrue(opened.toString().contains("slot: 1"), opened.toString());
        assertTrue(line.endsWith("at 10.5 70.0 -3.0"), line);

        String refused = finish(start("A", other, "minecraft:overworld", "0", "0", "0"), "");
        assertTrue(refused.contains("already in use") && refused.contains("pid=" + saveB.pid()), refused);
        saveB.getOutputStream().close();
        saveB.waitFor();
    }
}
