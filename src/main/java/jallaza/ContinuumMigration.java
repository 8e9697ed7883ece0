package jallaza;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.Iterator;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Completes the switch that /continuum initialize scheduled, once the chosen save is opened again.
 */
public final class ContinuumMigration {

    private ContinuumMigration() {}

    /**
     * Does nothing without a pending file or when it names another save, which keeps it pending.
     * Throws IllegalStateException on failure and leaves the pending file for the next open.
     */
    public static synchronized void applyPendingSelection(
            Path levelFolder
    ) {
        Path pendingFile =
                ContinuumSelection.getPendingSelectionFile();

        if (!Files.exists(pendingFile)) {
            return;
        }

        Path worldRoot = levelFolder
                .toAbsolutePath()
                .normalize();

        try {
            Properties properties =
                    new Properties();

            try (InputStream input = Files.newInputStream(pendingFile)) {
                properties.load(input);
            }

            // Compared as scheduleSelection stored it: the normalized absolute path.
            if (!worldRoot.toString().equals(
                    properties.getProperty("sourceWorld"))) {
                return;
            }

            Path global =
                    ContinuumPaths.getPrivateCyberspacePath();

            // Any copy that exists now is moved aside whole, also one that appeared after the
            // command, so nothing is ever overwritten.
            if (ContinuumSelection.hasGlobalCyberspace()) {
                Path backup = ContinuumSelection.getContinuumRoot()
                        .resolve("backups")
                        .resolve("private_cyberspace_"
                                + Instant.now().toString().replace(':', '-'));

                Files.createDirectories(backup.getParent());
                Files.move(global, backup);

                System.out.println(
                        "[Continuum] Global Private Cyberspace backed up to "
                                + backup
                );
            }

            Path original =
                    ContinuumSelection.getOriginalPrivatePath(worldRoot);

            try (Stream<Path> paths = Files.walk(original)) {
                for (Iterator<Path> it = paths.iterator(); it.hasNext(); ) {
                    Path source = it.next();
                    Path target = global.resolve(
                            original.relativize(source).toString()
                    );

                    if (Files.isDirectory(source)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }

            // The old copy's slots and positions do not belong to the new one.
            ContinuumPrivateData.resetForNewSelection();
            Files.delete(pendingFile);

            System.out.println(
                    "[Continuum] Private Cyberspace of "
                            + worldRoot
                            + " is now the global Private Cyberspace."
            );

        } catch (Exception e) {
            throw new IllegalStateException(
                    "Continuum could not apply the pending "
                            + "Private Cyberspace selection.",
                    e
            );
        }
    }
}
