// Stand-in for Minecraft 1.20.1's EntityDataSerializers.
package net.minecraft.network.syncher;

import net.minecraft.nbt.CompoundTag;

public final class EntityDataSerializers {
    /**
     * Both are empty markers here; nothing is serialized.
     */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { }; // BOOLEAN
    public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>() { }; // COMPOUND_TAG

    private EntityDataSerializers() {
    }
}
