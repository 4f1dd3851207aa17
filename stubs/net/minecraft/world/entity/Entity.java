// Stand-in for the host (Minecraft): an entity with a name, a UUID made from it, a level and a position.
package net.minecraft.world.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Entity {
    private final String name;
    private final UUID uuid;
    private final Level level;
    private final BlockPos pos;

    public Entity(String name, Level level, BlockPos pos) {
        this.name = name;
        // Same name gives same UUID; Minecraft gives entities random ones.
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.level = level;
        this.pos = pos;
    }

    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    public BlockPos blockPosition() { return pos; }
    public Component getName() { return Component.literal(name); }
}
