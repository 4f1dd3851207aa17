// Stand-in for the host (Minecraft): the six block faces, in their 3D data order.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    final int stepX, stepY, stepZ;

    Direction(int x, int y, int z) { stepX = x; stepY = y; stepZ = z; }

    public int get3DDataValue() { return ordinal(); }

    /**
     * Ignores case, unlike Minecraft's lowercase-only name lookup.
     */
    public static Direction byName(String name) {
        for (Direction d : values()) if (d.name().equals(name.toUpperCase(Locale.ROOT))) return d;
        return null;
    }
}
