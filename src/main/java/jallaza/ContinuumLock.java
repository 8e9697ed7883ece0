/*
 * Holds an exclusive operating-system lock on continuum.lock in the shared jallaza folder, so only
 * one game or server process uses the global Private Cyberspace at a time. The static channel and
 * lock persist between calls. acquireOrThrow opens the file, takes the lock and writes this
 * process's id, time and game directory into it; release drops the lock and closes the channel. A
 * process that fails to get the lock reads those lines back into its error message.
 */
package jallaza;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

public final class ContinuumLock {

    /**
     * Stays open for as long as the lock is held, since closing a FileChannel releases its locks;
     * null when no lock is held.
     */
    private static FileChannel channel;
    private static FileLock lock;

    private ContinuumLock() {}

    private static Path getLockFile() {
        return ContinuumSelection.getContinuumRoot()
                .resolve("continuum.lock");
    }

    public static synchronized void acquireOrThrow() {
        // Calling again while the lock is valid does nothing, so repeated acquires within one
        // process succeed.
        if (lock != null && lock.isValid()) {
            return;
        }

        Path lockFile = getLockFile();

        try {
            Files.createDirectories(lockFile.getParent());

            channel = FileChannel.open(
                    lockFile,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.READ,
                    StandardOpenOption.WRITE
            );

            try {
                // tryLock does not block. It returns null when another process holds the lock, and
                // throws OverlappingFileLockException when this JVM already locks the file through
                // another channel.
                lock = channel.tryLock();
            } catch (OverlappingFileLockException e) {
                closeChannel();

                throw new IllegalStateException(
                        "Cyberspace: Continuum global Private Cyberspace "
                                + "is already in use by another "
                                + "Minecraft/server instance.",
                        e
                );
            }

            if (lock == null) {
                // Read before the channel is closed, because the holder's details come from this
                // same open file.
                String ownerInfo =
                        readLockInformation(channel);

                closeChannel();

                String message =
                        "Cyberspace: Continuum global Private Cyberspace "
                                + "is already in use by another "
                                + "Minecraft/server instance.";

                if (!ownerInfo.isBlank()) {
                    message +=
                            "\n\nLock information:\n"
                                    + ownerInfo;
                }

                throw new IllegalStateException(message);
            }

            // The parent of the Continuum root is the game directory, since the root is the game
            // directory plus jallaza.
            String information =
                    "Cyberspace: Continuum\n"
                            + "pid="
                            + ProcessHandle.current().pid()
                            + "\n"
                            + "lockedAt="
                            + Instant.now()
                            + "\n"
                            + "gameDirectory="
                            + ContinuumSelection
                            .getContinuumRoot()
                            .getParent()
                            .toAbsolutePath()
                            .normalize()
                            + "\n";

            byte[] bytes =
                    information.getBytes(
                            StandardCharsets.UTF_8
                    );

            // Truncating first removes longer text left by an earlier holder. force(true) pushes
            // the bytes to disk so another process reading the file sees them.
            channel.truncate(0L);
            channel.position(0L);
            channel.write(ByteBuffer.wrap(bytes));
            channel.force(true);

            System.out.println(
                    "[Continuum] Global Private Cyberspace lock acquired."
            );

        } catch (IllegalStateException e) {
            // Rethrown unchanged so the in-use messages above are not wrapped by the generic
            // failure below.
            throw e;
        } catch (Exception e) {
            closeChannel();

            throw new IllegalStateException(
                    "Cyberspace: Continuum could not lock the "
                            + "global Private Cyberspace.",
                    e
            );
        }
    }

    /**
     * The finally block always nulls the lock and closes the channel, even if release throws, so a
     * later acquire starts fresh. The released message prints in both cases.
     */
    public static synchronized void release() {
        try {
            if (lock != null && lock.isValid()) {
                lock.release();
            }
        } catch (IOException e) {
            System.err.println(
                    "[Continuum] Could not release global "
                            + "Private Cyberspace lock."
            );

            e.printStackTrace();
        } finally {
            lock = null;
            closeChannel();
        }

        System.out.println(
                "[Continuum] Global Private Cyberspace lock released."
        );
    }

    private static String readLockInformation(
            FileChannel fileChannel
    ) {
        try {
            long size = fileChannel.size();

            // An empty file, one over 8192 bytes, or any read error gives an empty string, and the
            // caller then leaves out the lock information section.
            if (size <= 0L || size > 8192L) {
                return "";
            }

            ByteBuffer buffer =
                    ByteBuffer.allocate((int) size);

            fileChannel.position(0L);
            fileChannel.read(buffer);
            buffer.flip();

            return StandardCharsets.UTF_8
                    .decode(buffer)
                    .toString()
                    .trim();

        } catch (Exception e) {
            return "";
        }
    }

    private static void closeChannel() {
        if (channel == null) {
            return;
        }

        try {
            channel.close();
        } catch (IOException ignored) {
        }

        channel = null;
    }
}
