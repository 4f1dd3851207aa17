// Stand-in for the host: an integrated (single-player) game that loads the mod as NeoForge would,
// with one level, one operator player and one mob, played through text actions (README: "Start").
package host;

import com.lorlalio.CommandStudio;
import com.lorlalio.client.CommandStudioClient;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Host {
    public final MinecraftServer server = new MinecraftServer();
    public final ServerPlayer player;
    public final Entity mob;
    public final Minecraft minecraft;
    private final List<KeyMapping> keys = new ArrayList<>();

    /** Loads the mod with its game folder, then starts the server and joins the player. */
    public Host(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        IEventBus modBus = BusBuilder.builder().build();
        new CommandStudio(modBus);
        new CommandStudioClient(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(keys));

        BlockPos spawn = new BlockPos(0, 64, 0);
        player = new ServerPlayer(server, "Player", spawn);
        server.getPlayerList().getPlayers().add(player);
        mob = new Entity("Zombie", server.overworld(), spawn.offset(2, 0, 0));
        minecraft = new Minecraft(new LocalPlayer(player));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run"));
        System.out.println("Command Studio host ready. Actions: key, chat, show, click, type, scroll, esc, look, use, attack, break, tick, inv, swap, op, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                host.perform(line.trim());
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
    }

    /** Performs the actions and returns what they printed. */
    public String act(String... lines) {
        PrintStream old = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(tee(old, captured), true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) perform(line);
        } finally {
            System.setOut(old);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    private void perform(String line) {
        play(line);
        PacketDistributor.flush();
    }

    private void play(String line) {
        String[] w = line.split(" ");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (w[0]) {
            case "" -> {}
            case "key" -> {
                // Pressing G bumps every mapping bound to it and then posts one client tick at
                // once, so the press is handled without a running game loop.
                for (KeyMapping k : keys) if (k.getKey() == InputConstants.KEY_G) k.press();
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            }
            case "chat" -> {
                if (rest.startsWith("/")) server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), rest.substring(1));
                else System.out.println("[chat] <Player> " + rest);
            }
            case "show" -> show();
            case "click" -> {
                boolean numbered = w.length > 2 && w[w.length - 1].matches("\\d+");
                int[] at = find(numbered ? rest.substring(0, rest.lastIndexOf(' ')) : rest,
                        numbered ? Integer.parseInt(w[w.length - 1]) : 1);
                if (at != null) minecraft.screen.mouseClicked(at[0], at[1], 0);
            }
            case "type" -> {
                if (minecraft.screen != null && minecraft.screen.getFocused() instanceof EditBox box) box.setValue(rest);
                else System.out.println("(no field is focused)");
            }
            case "scroll" -> {
                int[] at = find(rest.substring(0, rest.lastIndexOf(' ')), 1);
                if (at != null) minecraft.screen.mouseScrolled(at[0], at[1], 0, -Integer.parseInt(w[w.length - 1]));
            }
            case "esc" -> {
                if (minecraft.screen != null) minecraft.screen.onClose();
            }
            case "look" -> minecraft.hitResult = new BlockHitResult(
                    new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])),
                    w.length > 4 ? Direction.byName(w[4]) : Direction.UP);
            case "use" -> {
                player.setShiftKeyDown(line.contains("sneak"));
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player,
                        line.contains("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND));
                player.setShiftKeyDown(false);
            }
            // Only the event is posted; the mob takes no damage, unlike an attack in the game.
            case "attack" -> NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, mob));
            case "break" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, player));
                // The block becomes air whatever handlers did with the event, whereas in the game
                // a canceled break event leaves the block in place.
                server.overworld().setBlock(pos, Blocks.AIR.defaultBlockState(), null);
            }
            case "tick" -> {
                // With no count, 20 pairs of server and client ticks run, one second at the game's
                // 20 ticks a second, but only on demand rather than continuously.
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 20; i > 0; i--) {
                    NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
                    NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                }
            }
            case "inv" -> {
                for (Map.Entry<String, ItemStack> e : player.slots.entrySet())
                    if (e.getValue() != null) System.out.println(e.getKey() + ": " + e.getValue());
            }
            case "swap" -> {
                ItemStack a = player.slots.get(w[1]);
                player.slots.put(w[1], player.slots.get(w[2]));
                player.slots.put(w[2], a);
            }
            // "op on" gives level 2, below the game's default operator level of 4; any other word
            // gives 0.
            case "op" -> player.permissionLevel = w[1].equals("on") ? 2 : 0;
            default -> System.out.println("(unknown action: " + w[0] + ")");
        }
    }

    private GuiGraphics render() {
        GuiGraphics g = new GuiGraphics();
        // The mouse is placed at -1, -1, off the screen, so nothing is drawn as hovered.
        minecraft.screen.render(g, -1, -1, 0);
        return g;
    }

    /** Prints the drawn strings row by row, top to bottom, left to right. */
    private void show() {
        if (minecraft.screen == null) {
            System.out.println("(no screen open)");
            return;
        }
        Map<Integer, TreeMap<Integer, String>> rows = new TreeMap<>();
        for (GuiGraphics.Text t : render().texts) {
            if (t.text().isBlank()) continue;
            TreeMap<Integer, String> row = rows.computeIfAbsent(t.y(), y -> new TreeMap<>());
            if (!t.text().equals(row.get(t.x() - 1))) row.put(t.x(), t.text()); // bold text is drawn twice
        }
        for (TreeMap<Integer, String> row : rows.values()) System.out.println(String.join(" | ", row.values()));
    }

    /** Where the n-th drawn string that equals the text (or else contains it) is, or null. */
    private int[] find(String text, int n) {
        if (minecraft.screen == null) {
            System.out.println("(no screen open)");
            return null;
        }
        List<GuiGraphics.Text> texts = render().texts;
        for (boolean exact : new boolean[]{true, false}) {
            int seen = 0;
            for (GuiGraphics.Text t : texts) {
                if ((exact ? t.text().equals(text) : t.text().contains(text)) && ++seen == n)
                    return new int[]{t.x() + 1, t.y() + 4};
            }
        }
        System.out.println("(nothing drawn reads: " + text + ")");
        return null;
    }

    private static OutputStream tee(OutputStream a, OutputStream b) {
        return new OutputStream() {
            @Override public void write(int c) throws IOException { a.write(c); b.write(c); }
            @Override public void write(byte[] buf, int off, int len) throws IOException { a.write(buf, off, len); b.write(buf, off, len); }
            @Override public void flush() throws IOException { a.flush(); }
        };
    }
}
