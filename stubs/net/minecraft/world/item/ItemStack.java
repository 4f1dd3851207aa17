// Stand-in for the host (Minecraft): a stack of items with its components as command text.
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;
    private final String components;
    private int count;

    public ItemStack(Item item) { this(item, 1, ""); }

    public ItemStack(Item item, int count, String components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public Item getItem() { return item; }
    public int getCount() { return count; }
    public String getComponents() { return components; }
    /**
     * Count can go negative; Minecraft's getCount gives 0 once empty.
     */
    public void shrink(int n) { count -= n; }

    @Override
    public String toString() {
        return item + (components.isEmpty() ? "" : "[" + components + "]") + " x" + count;
    }
}
