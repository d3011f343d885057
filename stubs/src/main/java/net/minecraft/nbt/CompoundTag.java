// Stand-in for Minecraft 1.20.1's CompoundTag: named values; a missing value reads as false, 0 or an empty list.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void m_128379_(String key, boolean value) { values.put(key, value); } // putBoolean

    public void m_128350_(String key, float value) { values.put(key, value); } // putFloat

    public void m_128405_(String key, int value) { values.put(key, value); } // putInt

    public void m_128365_(String key, Tag value) { values.put(key, value); } // put

    public boolean m_128471_(String key) { return values.get(key) instanceof Boolean b && b; } // getBoolean

    public float m_128457_(String key) { return values.get(key) instanceof Float f ? f : 0.0F; } // getFloat

    public int m_128451_(String key) { return values.get(key) instanceof Integer i ? i : 0; } // getInt

    /** getList: lists here only ever hold compounds (type 10). */
    public ListTag m_128437_(String key, int type) {
        // The element type is ignored here, while Minecraft returns an empty list when it differs.
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.m_6426_() : value));
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
