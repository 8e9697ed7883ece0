/*
 * Works out the Continuum folders and checks whether a save, or the global copy, holds Private
 * Cyberspace data. It also records a pending choice of source world as a properties file. A folder
 * counts as holding data when its region, entities or poi subfolder has at least one regular file;
 * the global copy also counts if the private data file exists.
 */
package jallaza;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

public final class ContinuumSelection {

    private ContinuumSelection() {}

    public static Path getContinuumRoot() {
        return FMLPaths.GAMEDIR.get()
                .resolve("jallaza");
    }

    public static Path getPendingSelectionFile() {
        return getContinuumRoot()
                .resolve("pending_selection.properties");
    }

    /**
     * The save's own copy of the dimension, under dimensions/cyberspace/cyberspace_dimension in
     * the world folder.
     */
    public static Path getOriginalPrivatePath(
            Path worldRoot
    ) {
        return worldRoot
                .resolve("dimensions")
                .resolve("cyberspace")
                .resolve("cyberspace_dimension");
    }

    public static boolean hasOriginalPrivateCyberspace(
            Path worldRoot
    ) {
        return hasWorldData(
                getOriginalPrivatePath(worldRoot)
        );
    }

    public static boolean hasGlobalCyberspace() {
        Path global =
                ContinuumPaths.getPrivateCyberspacePath();

        if (Files.exists(global.resolve("data").resolve("continuum_private_data.dat"))) {
            return true;
        }

        return hasWorldData(global);
    }

    /**
     * The world path is stored absolute and normalized, and the flag as the text true or false.
     */
    public static synchronized void scheduleSelection(
            Path worldRoot,
            boolean replaceExistingGlobal
    ) throws IOException {
        Files.createDirectories(
                getContinuumRoot()
        );

        Properties properties =
                new Properties();

        properties.setProperty(
                "sourceWorld",
                worldRoot
                        .toAbsolutePath()
                        .normalize()
                        .toString()
        );

        properties.setProperty(
                "replaceExistingGlobal",
                Boolean.toString(
                        replaceExistingGlobal
                )
        );

        // CREATE with TRUNCATE_EXISTING overwrites any earlier pending selection, so only the
        // latest choice is kept. Properties.store escapes characters such as backslashes and
        // colons in the path.
        try (
                OutputStream output = Files.newOutputStream(
                        getPendingSelectionFile(),
                        StandardOpenOption.CREATE,
                        StandardOpenOption.TRUNCATE_EXISTING
                )
        ) {
            properties.store(
                    output,
                    "Cyberspace Continuum pending selection"
            );
        }
    }

    private static boolean hasWorldData(
            Path path
    ) {
        return directoryHasFiles(
                path.resolve("region")
        )
                || directoryHasFiles(
                path.resolve("entities")
        )
                || directoryHasFiles(
                path.resolve("poi")
        );
    }

    /**
     * Returns false for a missing folder, one holding only subfolders, or one that cannot be
     * listed.
     */
    private static boolean directoryHasFiles(
            Path directory
    ) {
        if (!Files.isDirectory(directory)) {
            return false;
        }

        try (
                Stream<Path> stream =
                        Files.list(directory)
        ) {
            return stream.anyMatch(
                    Files::isRegularFile
            );
        } catch (IOException ignored) {
            return false;
        }
    }
}
