// Stand-in for Minecraft 1.20.1's SynchedEntityData: an entity's synced values, each defined before use.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

    /** defineId */
    public static <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        // Owner and serializer are ignored here, while Minecraft gives each accessor a per-class
        // id.
        return new EntityDataAccessor<>();
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.putIfAbsent(key, value) != null) throw new IllegalArgumentException("Duplicate entity data key");
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown entity data key");
        return (T) values.get(key);
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_135370_(key);
        values.put(key, value);
    }
}
