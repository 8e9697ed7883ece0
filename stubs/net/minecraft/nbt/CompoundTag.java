// Stand-in for Minecraft's CompoundTag: a named-tag map, held as adventure-nbt's CompoundBinaryTag.
package net.minecraft.nbt;

import java.util.Set;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public class CompoundTag {

    CompoundBinaryTag tag;

    public CompoundTag() {
        this(CompoundBinaryTag.empty());
    }

    CompoundTag(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    /**
     * Changes to the returned tag never reach this one, unlike Minecraft, which returns the stored
     * child itself.
     */
    public CompoundTag getCompound(String key) {
        return new CompoundTag(tag.getCompound(key));
    }

    public Set<String> getAllKeys() {
        return tag.keySet();
    }

    public int getInt(String key) {
        return tag.getInt(key);
    }

    public double getDouble(String key) {
        return tag.getDouble(key);
    }

    public float getFloat(String key) {
        return tag.getFloat(key);
    }

    public void putInt(String key, int value) {
        tag = tag.putInt(key, value);
    }

    public void putDouble(String key, double value) {
        tag = tag.putDouble(key, value);
    }

    public void putFloat(String key, float value) {
        tag = tag.putFloat(key, value);
    }

    /**
     * Stores a snapshot, so later changes to value are not seen here, unlike Minecraft.
     */
    public void put(String key, CompoundTag value) {
        tag = tag.put(key, value.tag);
    }
}
