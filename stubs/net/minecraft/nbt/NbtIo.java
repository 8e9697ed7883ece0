// Stand-in for Minecraft's NbtIo: GZIP-compressed NBT files, through adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;
import java.nio.file.Path;

import net.kyori.adventure.nbt.BinaryTagIO;

public final class NbtIo {

    private NbtIo() {}

    /**
     * Ignores the accounter, so no size quota applies, unlike Minecraft.
     */
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        return new CompoundTag(BinaryTagIO.unlimitedReader().read(file, BinaryTagIO.Compression.GZIP));
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        BinaryTagIO.writer().write(tag.tag, file, BinaryTagIO.Compression.GZIP);
    }
}
