// Stand-in for the host (Minecraft): the server's commands. Vanilla ones are printed as [server] lines and kept;
// only setblock, give, clear and "execute as … if items …" act, on the stand-in level and inventories.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Commands {
    private static final Set<String> VANILLA = Set.of("setblock", "give", "clear", "execute");
    private static final Pattern LIBRARY_KEY = Pattern.compile("custom_data[=~]\\{lorlalio:\"([a-z0-9_]*)\"}");

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** Every vanilla command run, without its "/". */
    public final List<String> history = new ArrayList<>();

    public Commands() {
        dispatcher.register(literal("setblock").requires(s -> s.hasPermission(2)).executes(c -> setblock(c.getSource(), words(c.getInput()))));
        dispatcher.register(literal("give").requires(s -> s.hasPermission(2)).executes(c -> give(c.getSource(), words(c.getInput()))));
        dispatcher.register(literal("clear").requires(s -> s.hasPermission(2)).executes(c -> clear(c.getSource(), words(c.getInput()))));
        dispatcher.register(literal("execute").requires(s -> s.hasPermission(2)).executes(c -> execute(c.getSource(), words(c.getInput()))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String c = command.startsWith("/") ? command.substring(1) : command;
        String root = c.split(" ", 2)[0];
        // Unlike the real server, a root that is neither one of the four vanilla ones nor
        // registered is only printed and recorded, never run and never reported as unknown.
        if (VANILLA.contains(root) || !dispatcher.hasRoot(root)) {
            history.add(c);
            System.out.println("[server] /" + c);
            if (!VANILLA.contains(root)) return;
        }
        try {
            dispatcher.execute(c, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** Splits a command at spaces outside quotes, [] and {}. */
    static List<String> words(String s) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (quoted) {
                if (ch == '\\' && i + 1 < s.length()) {
                    cur.append(ch).append(s.charAt(++i));
                    continue;
                }
                if (ch == '"') quoted = false;
            } else if (ch == '"') quoted = true;
            else if (ch == '[' || ch == '{') depth++;
            else if (ch == ']' || ch == '}') depth--;
            else if (ch == ' ' && depth == 0) {
                if (cur.length() > 0) out.add(cur.toString());
                cur.setLength(0);
                continue;
            }
            cur.append(ch);
        }
        if (cur.length() > 0) out.add(cur.toString());
        return out;
    }

    private static CommandSyntaxException error(String message) { return new CommandSyntaxException(message); }

    private static String fullId(String id) { return id.indexOf(':') < 0 ? "minecraft:" + id : id; }

    private static int number(String s) throws CommandSyntaxException {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw error("Expected integer: " + s);
        }
    }

    /**
     * Local ^ coordinates are not accepted here, unlike in the real command.
     */
    private static int coord(String s, int base) throws CommandSyntaxException {
        if (!s.startsWith("~")) return number(s);
        return s.length() == 1 ? base : base + number(s.substring(1));
    }

    private static List<ServerPlayer> targets(CommandSourceStack src, String target) throws CommandSyntaxException {
        List<ServerPlayer> all = src.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> out = new ArrayList<>();
        if (target.equals("@s")) {
            if (src.getPlayer() != null) out.add((ServerPlayer) src.getPlayer());
        } else if (target.startsWith("@")) {
            out.addAll(target.startsWith("@a") ? all : all.subList(0, Math.min(1, all.size())));
        } else {
            for (ServerPlayer p : all)
                if (p.getStringUUID().equals(target) || p.getName().getString().equals(target)) out.add(p);
        }
        if (out.isEmpty()) throw error("No player was found");
        return out;
    }

    private int setblock(CommandSourceStack src, List<String> w) throws CommandSyntaxException {
        if (w.size() < 5) throw error("Incomplete command: setblock <pos> <block>");
        BlockPos base = src.getPlayer() != null ? src.getPlayer().blockPosition() : new BlockPos(0, 0, 0);
        BlockPos pos = new BlockPos(coord(w.get(1), base.getX()), coord(w.get(2), base.getY()), coord(w.get(3), base.getZ()));
        String b = w.get(4);
        int cut = b.length();
        for (char stop : new char[]{'[', '{'}) if (b.indexOf(stop) >= 0) cut = Math.min(cut, b.indexOf(stop));
        Block block = new Block(fullId(b.substring(0, cut)));
        String rest = b.substring(cut);
        Map<String, Object> values = new HashMap<>();
        if (block.id().endsWith("command_block")) {
            values.put("conditional", false);
            values.put("facing", Direction.NORTH);
        }
        if (rest.startsWith("[")) {
            for (String kv : rest.substring(1, rest.indexOf(']')).split(",")) {
                String[] p = kv.split("=", 2);
                if (p.length < 2) continue;
                Object v = switch (p[0]) {
                    case "conditional" -> Boolean.parseBoolean(p[1]);
                    case "facing" -> Direction.byName(p[1]);
                    default -> p[1];
                };
                if (v == null) throw error("Unknown value " + p[1] + " for " + p[0]);
                values.put(p[0], v);
            }
            rest = rest.substring(rest.indexOf(']') + 1);
        }
        CommandBlockEntity be = null;
        if (values.containsKey("conditional")) {
            // Only Command and auto:1b are read from the NBT; other tags are dropped.
            be = new CommandBlockEntity(snbtString(rest, "Command:"), rest.contains("auto:1b"));
        }
        src.getServer().overworld().setBlock(pos, new BlockState(block, values), be);
        return 1;
    }

    /** The unescaped text of a quoted SNBT string that follows the key, or "". */
    private static String snbtString(String nbt, String key) {
        int i = nbt.indexOf(key + "\"");
        if (i < 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int j = i + key.length() + 1; j < nbt.length(); j++) {
            char ch = nbt.charAt(j);
            if (ch == '\\' && j + 1 < nbt.length()) sb.append(nbt.charAt(++j));
            else if (ch == '"') break;
            else sb.append(ch);
        }
        return sb.toString();
    }

    private int give(CommandSourceStack src, List<String> w) throws CommandSyntaxException {
        if (w.size() < 3) throw error("Incomplete command: give <targets> <item> [count]");
        String item = w.get(2);
        int b = item.indexOf('[');
        String id = fullId(b < 0 ? item : item.substring(0, b));
        String components = b < 0 ? "" : item.substring(b + 1, item.length() - 1);
        int count = w.size() > 3 ? number(w.get(3)) : 1;
        for (ServerPlayer p : targets(src, w.get(1))) {
            String free = null;
            // The whole count goes into one empty slot, with no merging into existing stacks, no
            // stack size limit and no dropping of the rest; a full inventory is an error here
            // instead.
            for (Map.Entry<String, ItemStack> e : p.slots.entrySet()) {
                boolean usable = e.getKey().equals("weapon.mainhand") || e.getKey().startsWith("inventory.");
                if (usable && e.getValue() == null) { free = e.getKey(); break; }
            }
            if (free == null) throw error("Inventory of " + p.getName().getString() + " is full");
            p.slots.put(free, new ItemStack(Items.byId(id), count, components));
        }
        return count;
    }

    /**
     * Only the item id and the lorlalio custom_data key are compared; other components in the
     * predicate are ignored.
     */
    private static boolean matches(ItemStack stack, String predicate) {
        if (stack == null) return false;
        int b = predicate.indexOf('[');
        String item = b < 0 ? predicate : predicate.substring(0, b);
        if (!item.equals("*") && !fullId(item).equals(stack.getItem().toString())) return false;
        Matcher want = LIBRARY_KEY.matcher(predicate);
        if (!want.find()) return true;
        Matcher has = LIBRARY_KEY.matcher(stack.getComponents());
        return has.find() && has.group(1).equals(want.group(1));
    }

    private int clear(CommandSourceStack src, List<String> w) throws CommandSyntaxException {
        String predicate = w.size() > 2 ? w.get(2) : "*";
        int max = w.size() > 3 ? number(w.get(3)) : Integer.MAX_VALUE;
        int removed = 0;
        for (ServerPlayer p : targets(src, w.size() > 1 ? w.get(1) : "@s")) {
            for (Map.Entry<String, ItemStack> e : p.slots.entrySet()) {
                ItemStack s = e.getValue();
                if (removed >= max || !matches(s, predicate)) continue;
                int n = Math.min(max - removed, s.getCount());
                s.shrink(n);
                removed += n;
                if (s.getCount() <= 0) e.setValue(null);
            }
        }
        if (removed == 0) throw error("No items were found");
        return removed;
    }

    /** Only "execute as <target> if items entity @s <slot> <predicate>" is tested; other forms just succeed. */
    private int execute(CommandSourceStack src, List<String> w) throws CommandSyntaxException {
        if (w.size() != 9 || !w.get(1).equals("as") || !String.join(" ", w.subList(3, 7)).equals("if items entity @s"))
            return 1;
        String slot = w.get(7);
        for (ServerPlayer p : targets(src, w.get(2))) {
            for (Map.Entry<String, ItemStack> e : p.slots.entrySet()) {
                boolean inSlot = slot.equals("armor.*") ? e.getKey().startsWith("armor.") : e.getKey().equals(slot);
                if (inSlot && matches(e.getValue(), w.get(8))) return 1;
            }
        }
        // Returns 0 here, where the real execute reports a failed test as an error.
        return 0;
    }
}
