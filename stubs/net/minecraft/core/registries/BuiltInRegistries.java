// Stand-in for the host (Minecraft): the item registry, as far as item icons need it.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    private BuiltInRegistries() {}

    public static final class ItemRegistry {
        /**
         * Unknown ids make new items, unlike Minecraft's air default.
         */
        public Item get(ResourceLocation id) { return Items.byId(id.toString()); }
    }
}
