// Stand-in for the host (Minecraft): item kinds by id.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public final class Items {
    private static final Map<String, Item> BY_ID = new HashMap<>();
    public static final Item AIR = byId("minecraft:air");
    public static final Item BARRIER = byId("minecraft:barrier");

    private Items() {}

    public static synchronized Item byId(String id) {
        return BY_ID.computeIfAbsent(id, Item::new);
    }
}
