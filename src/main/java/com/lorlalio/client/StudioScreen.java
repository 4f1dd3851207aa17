/*
 * Provides the client-side "Command Studio" screen, with two tabs. The first is a block-based
 * program editor whose Program compiles to commands and is sent to the server to build a
 * command-block chain. The second edits ItemDef records, including abilities whose programs open
 * in that same editor. Every state change calls rebuildWidgets(), so init() recreates all widgets
 * from the fields each time. Invisible vanilla Buttons catch the clicks, and the parallel Btn list
 * is painted by drawBtn during render. While `modal` is non-zero, a modal layout (picker,
 * enchantments, attributes, lore, placement, code) replaces the tabs. The static WORK program is
 * read from a config file on first construction and written back when the screen closes. Server
 * replies come back through onLibraryEntry and onBlockInfo.
 */
package com.lorlalio.client;

import com.lorlalio.Ability;
import com.lorlalio.CommandBuilders;
import com.lorlalio.ItemDef;
import com.lorlalio.net.Net;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All layout coordinates passed to btn and fld are relative to the panel origin (ox, oy) and are
 * made absolute there. The *Static draw methods repeat the same relative numbers, so a position
 * change must be made in both the build and the draw code.
 */
public class StudioScreen extends Screen {

    /**
     * Palette colours are ARGB ints as GuiGraphics.fill expects them, with alpha in the top byte.
     * C_PANEL alone is not fully opaque.
     */
    private static final int C_PANEL = 0xF0121620;
    private static final int C_HEAD = 0xFF0C0F16;
    private static final int C_CARD = 0xFF181D2B;
    private static final int C_LINE = 0xFF2A3247;
    private static final int C_FIELD = 0xFF0C0F16;
    private static final int C_BTN = 0xFF232A3B;
    private static final int C_BTN_H = 0xFF2F3850;
    private static final int C_DIS = 0xFF1A1F2C;
    private static final int C_ACC = 0xFF2FC4B2;
    private static final int C_ACC_H = 0xFF63E0D1;
    private static final int C_DANGER = 0xFF8A2F3A;
    private static final int C_DANGER_H = 0xFFB03A48;
    private static final int C_TEXT = 0xFFE6E9F2;
    private static final int C_MUTED = 0xFF8D96AD;
    private static final int C_OK = 0xFF6FDC8C;
    private static final int C_ERR = 0xFFFF6B6B;

    /**
     * Button styles pick a branch in drawBtn. ST_HIDDEN buttons still take clicks but draw
     * nothing, so list rows and grid cells get their visuals from the matching *Static method,
     * drawn at the same coordinates.
     */
    private static final int ST_NORMAL = 0;
    private static final int ST_ACCENT = 1;
    private static final int ST_DANGER = 2;
    private static final int ST_TAB = 3;
    private static final int ST_HIDDEN = 4;
    private static final int ST_TOGGLE = 5;

    /**
     * Upper bounds for the panel size. init() shrinks the panel to the screen size minus 8 pixels
     * when the window is smaller.
     */
    private static final int PW_MAX = 600;
    private static final int PH_MAX = 330;

    /**
     * Used both to send ItemDef as JSON and to deep-copy definitions with a toJson/fromJson round
     * trip.
     */
    private static final Gson GSON = new Gson();

    /**
     * Labels for chainFacing values 0 to 5, in the same order as Minecraft's Direction constants
     * (down, up, north, south, west, east).
     */
    private static final String[] FACING_NAMES = {
            "Вниз", "Вверх", "Север", "Юг", "Запад", "Восток"};

    /**
     * Parallel arrays indexed by rarityIndex(). Index 0, with an empty id, stands for automatic
     * rarity. RARITY_RGB is the name colour used by the preview card.
     */
    private static final String[] RARITY_IDS = {"", "common", "uncommon", "rare", "epic"};
    private static final String[] RARITY_NAMES = {"авто", "обычная", "необычная", "редкая", "эпическая"};
    private static final int[] RARITY_RGB = {
            0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFF55, 0xFF55FFFF, 0xFFFF55FF};

    /**
     * The 16 named chat colours, parallel to COLOR_RGB. The RGB values have no alpha, so
     * parseColor and drawSwatches OR in 0xFF000000 before drawing.
     */
    private static final String[] COLOR_NAMES = {
            "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple",
            "gold", "gray", "dark_gray", "blue", "green", "aqua", "red",
            "light_purple", "yellow", "white"};
    private static final int[] COLOR_RGB = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00,
            0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555,
            0xFF55FF, 0xFFFF55, 0xFFFFFF};

    /**
     * Layout values recomputed by every init(). `wide` enables the third preview column. libW is
     * the library list width, edX/edW span the item editor column, and pvX/pvW the preview column.
     * pvW is 0 when not wide.
     */
    private int ox, oy;
    private int pw, ph;
    private boolean wide;
    private int libW;
    private int edX, edW;
    private int pvX, pvW;
    /**
     * Program-tab layout: lw is the palette/inspector width, and spX/spW are the left edge and
     * width of the script panel. init() overwrites the initial values.
     */
    private int lw = 178, spX = 192, spW = 270;

    /**
     * Placement coordinates are kept as raw text so a half-typed value survives rebuilds. Only
     * readPos parses them. The chain settings stay as they are between openings of the placement
     * modal.
     */
    private String sx = "0", sy = "64", sz = "0";
    private int chainFacing = 5;
    private int chainFirstMode = 0;
    private boolean chainFirstAuto = false;
    private int codeScroll = 0;

    /**
     * Values for the `modal` field. buildModal, modalTitle and drawModalStatic send every value
     * they do not list, M_ATTR included, to the attribute editor.
     */
    private static final int M_NONE = 0;
    private static final int M_PICK = 2;
    private static final int M_ENCH = 3;
    private static final int M_ATTR = 4;
    private static final int M_LORE = 5;
    private static final int M_PLACE = 6;
    private static final int M_CODE = 7;

    /**
     * OP_IDS/OP_NAMES and SLOT_IDS/SLOT_NAMES are parallel pairs. The attribute editor cycles
     * through them with idxOf, and the ids are what gets written into cur.attributes.
     */
    private static final String[] OP_IDS = {
            "add_value", "add_multiplied_base", "add_multiplied_total"};
    private static final String[] OP_NAMES = {
            "прибавить", "умножить базу", "умножить итог"};
    private static final String[] SLOT_IDS = {
            "mainhand", "offhand", "hand", "head", "chest", "legs", "feet", "any"};
    private static final String[] SLOT_NAMES = {
            "осн. рука", "вторая рука", "любая рука", "шлем",
            "нагрудник", "поножи", "ботинки", "любой слот"};

    /**
     * LORE_LINES is the number of lore fields in the lore modal. LBL is the pixel width of the
     * label column to the left of each item-editor control.
     */
    private static final int LORE_LINES = 7;
    private static final int LBL = 88;

    /**
     * Working copy of the lore while the lore modal is open. openLore fills it from cur.lore and
     * syncLore joins it back.
     */
    private final String[] loreLines = new String[LORE_LINES];

    /**
     * Drawing record for one clickable element. Label and selected are suppliers evaluated every
     * frame, so text and highlight can change without a rebuild. `real` is the registered vanilla
     * Button that gets the clicks, and its `active` flag is read by drawBtn. `icon` is an item id
     * used only by tab buttons.
     */
    private record Btn(int x, int y, int w, int h, int style,
                       Supplier<String> label, Supplier<Boolean> selected,
                       Button real, String icon) {
    }

    /**
     * An EditBox together with the 18-pixel frame that render draws around it. The box itself sits
     * inset 5 pixels inside this frame.
     */
    private record Fld(EditBox box, int x, int y, int w, int h) {
    }

    /**
     * Both lists are cleared at the start of init() and refilled by btn/fld, so they always match
     * the current widget set. iconCache maps item id text to the ItemStack drawn for it.
     */
    private final List<Btn> btns = new ArrayList<>();
    private final List<Fld> flds = new ArrayList<>();
    private final Map<String, ItemStack> iconCache = new HashMap<>();

    /**
     * tab 0 is the program editor and 1 the item editor. subTab indexes subNames() and is clamped
     * when the number of sub-tabs changes.
     */
    private int tab = 0;
    private int subTab = 0;

    private String status = "";
    private boolean statusError = false;
    /**
     * The first init() of this screen instance copies the player's block position into the
     * placement coordinates. Later rebuilds keep whatever the user typed.
     */
    private boolean primed = false;

    /**
     * `library` holds the last complete list received from the server, and pendingLibrary collects
     * a transfer still in progress. `cur` is a detached copy under edit. `selected` is its index
     * in library, or -1 when it is not a saved entry.
     */
    private final List<ItemDef> library = new ArrayList<>();
    private final List<ItemDef> pendingLibrary = new ArrayList<>();
    private ItemDef cur;
    private int selected = -1;
    private int listScroll = 0;

    /**
     * Filled by buildAbilities from a temporary compile of the selected ability and read by
     * drawAbilitiesStatic every frame, so compiling happens once per rebuild instead of every
     * frame.
     */
    private int selAbility = 0;
    private String abilSummary = "";
    private List<String> abilPreview = List.of();

    /**
     * WORK is static, so the command-block program outlives each screen instance. workLoaded makes
     * the constructor read the disk file only once per run of the game.
     */
    private static final Program WORK = new Program();
    private static boolean workLoaded = false;

    private static final String PRESET_CAT = "Готовые";
    private static final int ROW_H = 18;

    /**
     * `prog` is WORK normally and itemProg while an ability program is open. progCtx tells
     * compile, presets and Wizard which context to use. `sel` is the selected block, and `inspect`
     * switches the left panel from palette to inspector.
     */
    private Program prog = WORK;
    private final Program itemProg = new Program();
    private int progCtx = Wizard.CTX_BLOCK;
    private Program.Block sel;
    private boolean inspect = false;

    /**
     * palCat indexes palCats(). palScroll and scriptScroll are first-row offsets for the palette
     * and script lists, clamped again on each build.
     */
    private int palCat = 0;
    private int palScroll = 0;
    private int scriptScroll = 0;

    /**
     * Non-null while the program tab is editing this ability's program. The tab strip is then
     * hidden, the close button becomes a cancel button, and "Готово" writes the program back.
     */
    private Ability editAbility;

    /**
     * The library is still empty here, so newDef's uniqueKey returns the base key without a
     * suffix.
     */
    public StudioScreen() {
        super(Component.literal("Command Studio"));
        if (!workLoaded) {
            workLoaded = true;
            loadWork();
        }
        cur = newDef();
    }

    /**
     * Returning false keeps a single-player world running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Only stores the message and its colour choice. render reads both every frame, so no rebuild
     * is needed.
     */
    public void setStatus(String status, boolean error) {
        this.status = status;
        this.statusError = error;
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * Trims first, so " 12 " parses as 12. Any text that is not an int, such as "1.5" or "",
     * returns the fallback.
     */
    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Commas are accepted as the decimal separator, so "2,5" and "2.5" both give 2.5.
     */
    private static double parseDouble(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Formats whole values without a fraction: 3.0 becomes "3", while 2.5 stays "2.5". Used for
     * number fields and attribute percentages.
     */
    private static String trimNum(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /**
     * Accepts "#RRGGBB" of exactly seven characters, or one of COLOR_NAMES. Anything else returns
     * def. For example "#FF0000" gives 0xFFFF0000, "red" gives 0xFFFF5555, and "#F00" or "" give
     * def.
     */
    private static int parseColor(String raw, int def) {
        String s = raw == null ? "" : raw.trim();
        if (s.length() == 7 && s.charAt(0) == '#') {
            try {
                return 0xFF000000 | Integer.parseInt(s.substring(1), 16);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            if (COLOR_NAMES[i].equals(s)) return 0xFF000000 | COLOR_RGB[i];
        }
        return def;
    }

    /**
     * The four trigger helpers share the same ids. Any id not listed, including the right-click
     * trigger, falls to the default branch.
     */
    private static String triggerName(String t) {
        return switch (t) {
            case "HIT_ENTITY" -> "Удар по существу";
            case "SNEAK_CLICK" -> "ПКМ с приседанием";
            case "HOLD" -> "Пока в руке";
            case "BREAK_BLOCK" -> "Ломание блока";
            case "WEAR" -> "Пока надето";
            default -> "Правый клик";
        };
    }

    private static String triggerShort(String t) {
        return switch (t) {
            case "HIT_ENTITY" -> "Удар";
            case "SNEAK_CLICK" -> "Shift+ПКМ";
            case "HOLD" -> "В руке";
            case "BREAK_BLOCK" -> "Ломание";
            case "WEAR" -> "Надето";
            default -> "ПКМ";
        };
    }

    private static String triggerIcon(String t) {
        return switch (t) {
            case "HIT_ENTITY" -> "minecraft:iron_sword";
            case "SNEAK_CLICK" -> "minecraft:leather_boots";
            case "HOLD" -> "minecraft:clock";
            case "BREAK_BLOCK" -> "minecraft:iron_pickaxe";
            case "WEAR" -> "minecraft:iron_chestplate";
            default -> "minecraft:stick";
        };
    }

    private static String triggerHelp(String t) {
        return switch (t) {
            case "HIT_ENTITY" -> "Когда бьёте существо. Цель: «цель удара» в конструкторе";
            case "SNEAK_CLICK" -> "Правый клик при зажатом Shift";
            case "HOLD" -> "Повторяется, пока предмет в основной руке";
            case "BREAK_BLOCK" -> "Когда ломаете блок этим предметом";
            case "WEAR" -> "Повторяется, пока предмет надет как броня";
            default -> "Когда используете предмет (правая кнопка мыши)";
        };
    }

    /**
     * Linear scan of the current library ids. It does not see unsaved definitions.
     */
    private boolean hasKey(String k) {
        for (ItemDef d : library) if (d.id.equals(k)) return true;
        return false;
    }

    /**
     * The base is cut to 28 characters, leaving room for a suffix inside the 32-character key rule
     * in prepareSave. If "mech" and "mech_2" are taken, the loop tries "mech_3" and returns it.
     */
    private String uniqueKey(String base) {
        String b = base.length() > 28 ? base.substring(0, 28) : base;
        String k = b;
        int n = 2;
        while (hasKey(k)) k = b + "_" + (n++);
        return k;
    }

    /**
     * A fresh definition with a unique key, a default name and a stick as its base item. Other
     * fields keep the ItemDef defaults.
     */
    private ItemDef newDef() {
        ItemDef d = new ItemDef();
        d.id = uniqueKey("novyj_predmet");
        d.name = "Новый предмет";
        d.item = "minecraft:stick";
        return d;
    }

    /**
     * Ids without a namespace get "minecraft:" added. Unparsable ids and ids the registry resolves
     * to air are shown as a barrier. Once the cache holds more than 300 entries it is emptied
     * completely rather than trimmed.
     */
    private ItemStack icon(String id) {
        String key = id == null ? "" : id.trim();
        if (iconCache.size() > 300) iconCache.clear();
        return iconCache.computeIfAbsent(key, k -> {
            ResourceLocation rl = ResourceLocation.tryParse(k.contains(":") ? k : "minecraft:" + k);
            if (rl == null) return new ItemStack(Items.BARRIER);
            Item item = BuiltInRegistries.ITEM.get(rl);
            return new ItemStack(item == Items.AIR ? Items.BARRIER : item);
        });
    }

    /**
     * Cuts the string to at most w pixels in the current font, with no ellipsis.
     */
    private String clip(String s, int w) {
        return font.plainSubstrByWidth(s, w);
    }

    /**
     * Any RuntimeException from sending is turned into a status message that the mod is not
     * installed on the server, so the screen stays open.
     */
    private void send(CustomPacketPayload payload) {
        try {
            PacketDistributor.sendToServer(payload);
        } catch (RuntimeException e) {
            setStatus("Мод не установлен на сервере", true);
        }
    }

    /**
     * Returns null after setting an error status when any coordinate is not an integer. Callers
     * must stop on null.
     */
    private BlockPos readPos() {
        try {
            return new BlockPos(Integer.parseInt(sx.trim()),
                    Integer.parseInt(sy.trim()), Integer.parseInt(sz.trim()));
        } catch (NumberFormatException e) {
            setStatus("Координаты X Y Z должны быть целыми числами", true);
            return null;
        }
    }

    /**
     * Creates a vanilla Button with an empty message only to receive clicks at the absolute
     * bounds. Its look comes from drawBtn via the Btn record. The returned Btn lets the caller
     * adjust real().active, as the undo button does.
     */
    private Btn btn(int rx, int ry, int w, int h, int style,
                    Supplier<String> label, Supplier<Boolean> selected, Runnable action) {
        int ax = ox + rx, ay = oy + ry;
        Button real = Button.builder(Component.empty(), b -> action.run()).bounds(ax, ay, w, h).build();
        addRenderableWidget(real);
        Btn b = new Btn(ax, ay, w, h, style, label, selected, real, "");
        btns.add(b);
        return b;
    }

    /**
     * Same as btn, but always ST_TAB and carrying an item id that drawBtn renders to the left of
     * the label.
     */
    private Btn iconTab(int rx, int ry, int w, int h, String icon,
                        Supplier<String> label, Supplier<Boolean> selected, Runnable action) {
        int ax = ox + rx, ay = oy + ry;
        Button real = Button.builder(Component.empty(), b -> action.run()).bounds(ax, ay, w, h).build();
        addRenderableWidget(real);
        Btn b = new Btn(ax, ay, w, h, ST_TAB, label, selected, real, icon);
        btns.add(b);
        return b;
    }

    /**
     * Shortcut for a fixed label that is never shown as selected.
     */
    private Btn btn(int rx, int ry, int w, int h, int style, String label, Runnable action) {
        return btn(rx, ry, w, h, style, () -> label, () -> false, action);
    }

    /**
     * The EditBox is borderless and inset 5 pixels, so render can draw the 18-pixel frame around
     * it. A transparent Button covering the whole frame focuses the box, so a click anywhere
     * inside the frame starts typing.
     */
    private EditBox fld(int rx, int ry, int w, String hint, String value, int max, Consumer<String> setter) {
        int ax = ox + rx, ay = oy + ry;
        EditBox eb = new EditBox(font, ax + 5, ay + 5, w - 10, 10, Component.literal(hint));
        eb.setBordered(false);
        eb.setMaxLength(max);
        eb.setHint(Component.literal(hint));
        // The value is set before the responder is attached, so filling the box does not call the
        // setter with its own value.
        eb.setValue(value);
        // The setter runs on every keystroke, so the backing field is always current and a rebuild
        // recreates the box with the typed text.
        eb.setResponder(setter);
        eb.setTextColor(C_TEXT);
        addRenderableWidget(eb);
        Button hit = Button.builder(Component.empty(), b -> setFocused(eb))
                .bounds(ax, ay, w, 18).build();
        addRenderableWidget(hit);
        flds.add(new Fld(eb, ax, ay, w, 18));
        return eb;
    }

    /**
     * Runs on open, on resize and on each rebuildWidgets. For a 500-pixel-wide screen: pw=492,
     * wide=false, libW=112, edX=126, pvW=0, rightEdge=486, edW=360. For 700 pixels: pw=600,
     * wide=true, libW=132, edX=146, rightEdge=418, edW=272, pvX=426.
     */
    @Override
    protected void init() {
        btns.clear();
        flds.clear();
        pw = Math.min(PW_MAX, width - 8);
        ph = Math.min(PH_MAX, height - 8);
        ox = (width - pw) / 2;
        oy = (height - ph) / 2;
        wide = pw >= 560;

        libW = wide ? 132 : 112;
        edX = 6 + libW + 8;
        pvW = wide ? 168 : 0;
        int rightEdge = pw - 6 - (wide ? pvW + 8 : 0);
        edW = rightEdge - edX;
        pvX = pw - 6 - pvW;

        // Program-tab columns. With pw=600: lw=204, spX=218, spW=376.
        lw = wide ? 204 : 178;
        spX = 6 + lw + 8;
        spW = pw - spX - 6;
        if (!primed) {
            primed = true;
            if (minecraft != null && minecraft.player != null) {
                BlockPos p = minecraft.player.blockPosition();
                sx = String.valueOf(p.getX());
                sy = String.valueOf(p.getY());
                sz = String.valueOf(p.getZ());
            }
        }

        // A modal replaces the whole layout, so tabs, tab content and the footer close button are
        // not created while it is open.
        if (modal != M_NONE) {
            buildModal();
            return;
        }

        // The tab strip is hidden while an ability program is open, so the user has to finish or
        // cancel before switching tabs.
        if (editAbility == null) {
            String[] tabNames = {"Программа", "Предметы"};
            String[] tabIcons = {"minecraft:command_block", "minecraft:diamond_sword"};
            int tabW = 112;
            for (int i = 0; i < 2; i++) {
                int k = i;
                // The tabs are right-aligned. With pw=600 they start at x=366 and 482, and the
                // second ends at 594, which is pw-6.
                iconTab(pw - 6 - 2 * tabW - 4 + i * (tabW + 4), 4, tabW, 22, tabIcons[i],
                        () -> tabNames[k], () -> tab == k, () -> {
                            tab = k;
                            setStatus("", false);
                            rebuildWidgets();
                        });
            }
        }

        if (tab == 0) buildProgram();
        else buildItems();

        // While editing an ability, this button discards the program changes through
        // closeItemProgram(false).
        if (editAbility != null) {
            btn(pw - 76, ph - 22, 70, 16, ST_NORMAL, "Отмена", () -> closeItemProgram(false));
        } else {
            btn(pw - 76, ph - 22, 70, 16, ST_NORMAL, "Закрыть", this::onClose);
        }
    }

    /**
     * Labels for cur.hideTips 0 to 2. drawCard hides everything at 2 and shows enchantment and
     * attribute lines only at 0.
     */
    private static final String[] HIDE_NAMES = {
            "ничего", "зачарования и атрибуты", "всё"};

    /**
     * Parallel equip-slot ids and labels. In this screen only the drawCard preview reads them.
     */
    private static final String[] EQUIP_IDS = {"", "head", "chest", "legs", "feet"};
    private static final String[] EQUIP_NAMES = {
            "не надевается", "шлем", "нагрудник", "поножи", "ботинки"};

    /**
     * The 16 swatch colours offered for the armour dye. A click stores the colour as "#RRGGBB".
     */
    private static final int[] DYE_RGB = {
            0xF9FFFE, 0xF9801D, 0xC74EBD, 0x3AB3DA, 0xFED83D,
            0x80C71F, 0xF38BAA, 0x474F52, 0x9D9D97, 0x169C9C,
            0x8932B8, 0x3C44AA, 0x835432, 0x5E7C16, 0xB02E26, 0x1D1D21};

    /**
     * Number of 22-pixel library rows. With ph=330 this is (330-106)/22 = 10.
     */
    private int listRows() {
        return Math.max(1, (ph - 58 - 48) / 22);
    }

    private int maxListScroll() {
        return Math.max(0, library.size() - listRows());
    }

    /**
     * The narrow layout has no preview column, so it adds a sixth "Вид" sub-tab that shows the
     * preview card through the default branch of drawItemsStatic.
     */
    private String[] subNames() {
        return wide
                ? new String[]{"Основное", "Свойства", "Еда", "Облик", "Функции"}
                : new String[]{"Основное", "Свойства", "Еда", "Облик", "Функции", "Вид"};
    }

    /**
     * Library list, sub-tab strip, the active sub-tab's controls, and a bottom row of four
     * actions.
     */
    private void buildItems() {
        int half = (libW - 4) / 2;
        btn(6, 34, half, 18, ST_ACCENT, "+ Новый", this::actNew);
        btn(6 + half + 4, 34, libW - half - 4, 18, ST_NORMAL, "Шаблон", this::actTemplate);

        int rows = listRows();
        for (int r = 0; r < rows; r++) {
            int idx = listScroll + r;
            if (idx >= library.size()) break;
            // One hidden button per visible library entry. drawItemsStatic paints the row, and idx
            // is captured per iteration for the click.
            btn(6, 58 + r * 22, libW, 20, ST_HIDDEN, () -> "", () -> idx == selected,
                    () -> actSelect(idx));
        }
        // This local sy is a pixel row and hides the coordinate field of the same name.
        int sy = 58 + rows * 22 + 2;
        btn(6, sy, half, 14, ST_NORMAL, "^", () -> {
            listScroll = clamp(listScroll - 1, 0, maxListScroll());
            rebuildWidgets();
        });
        btn(6 + half + 4, sy, libW - half - 4, 14, ST_NORMAL, "v", () -> {
            listScroll = clamp(listScroll + 1, 0, maxListScroll());
            rebuildWidgets();
        });

        String[] names = subNames();
        int n = names.length;
        // Clamped because going from the narrow layout (six sub-tabs) to the wide one (five) can
        // leave subTab at 5. It then becomes 4.
        subTab = clamp(subTab, 0, n - 1);
        // Equal widths with 3-pixel gaps. For edW=360 and six tabs: (360-15)/6 = 57.
        int tw = (edW - (n - 1) * 3) / n;
        for (int i = 0; i < n; i++) {
            int k = i;
            btn(edX + i * (tw + 3), 34, tw, 18, ST_TAB, () -> names[k],
                    () -> subTab == k, () -> {
                        subTab = k;
                        rebuildWidgets();
                    });
        }
        switch (subTab) {
            case 0 -> buildBasic();
            case 1 -> buildProps();
            case 2 -> buildFood();
            case 3 -> buildLook();
            case 4 -> buildAbilities();
            default -> {
            }
        }

        int y = ph - 48;
        // Four action buttons with 3-pixel gaps. The last one takes the remaining width so the row
        // ends exactly at edW despite integer division.
        int aw = (edW - 9) / 4;
        btn(edX, y, aw, 18, ST_ACCENT, "Сохранить", this::actSave);
        btn(edX + aw + 3, y, aw, 18, ST_NORMAL, "Выдать", this::actGive);
        btn(edX + 2 * (aw + 3), y, aw, 18, ST_NORMAL, "Копия", this::actCopy);
        btn(edX + 3 * (aw + 3), y, edW - 3 * (aw + 3), 18, ST_DANGER, "Удалить", this::actDelete);
    }

    /**
     * The switch state comes from get every frame. A click runs flip and then rebuilds the layout.
     */
    private void toggleBtn(int rx, int ry, int w, String label,
                           Supplier<Boolean> get, Runnable flip) {
        btn(rx, ry, w, 18, ST_TOGGLE, () -> label, get, () -> {
            flip.run();
            rebuildWidgets();
        });
    }

    /**
     * The one-element array holds the current value shared by the three lambdas, which cannot
     * assign a local. The -/+ buttons clamp and rebuild so the field shows the new number. Text
     * that does not parse keeps the last value. For example value 98, max 99, step 1: "+" gives
     * 99, and a second "+" stays at 99.
     */
    private void stepInt(int rx, int ry, int w, int value, int min, int max, int step,
                         Consumer<Integer> set) {
        int[] v = {value};
        btn(rx, ry, 18, 18, ST_NORMAL, "-", () -> {
            v[0] = clamp(v[0] - step, min, max);
            set.accept(v[0]);
            rebuildWidgets();
        });
        fld(rx + 20, ry, w - 40, "", String.valueOf(value), 7, s -> {
            v[0] = parseInt(s, v[0]);
            set.accept(clamp(v[0], min, max));
        });
        btn(rx + w - 18, ry, 18, 18, ST_NORMAL, "+", () -> {
            v[0] = clamp(v[0] + step, min, max);
            set.accept(v[0]);
            rebuildWidgets();
        });
    }

    /**
     * Button steps are rounded to two decimals to stop floating drift. From 0.1 with step 0.2 the
     * raw sum 0.30000000000000004 becomes round(30.000000000000004)/100 = 0.3.
     */
    private void stepDec(int rx, int ry, int w, double value, double min, double max,
                         double step, Consumer<Double> set) {
        double[] v = {value};
        btn(rx, ry, 18, 18, ST_NORMAL, "-", () -> {
            v[0] = Math.max(min, Math.min(max, Math.round((v[0] - step) * 100) / 100.0));
            set.accept(v[0]);
            rebuildWidgets();
        });
        fld(rx + 20, ry, w - 40, "", trimNum(value), 7, s -> {
            v[0] = parseDouble(s, v[0]);
            set.accept(Math.max(min, Math.min(max, v[0])));
        });
        btn(rx + w - 18, ry, 18, 18, ST_NORMAL, "+", () -> {
            v[0] = Math.max(min, Math.min(max, Math.round((v[0] + step) * 100) / 100.0));
            set.accept(v[0]);
            rebuildWidgets();
        });
    }

    /**
     * Summary such as "2 стр.: first line", where the count skips blank '|'-separated parts and
     * the text is the first non-blank part.
     */
    private String loreSummary() {
        if (cur.lore.isBlank()) return "Добавить описание...";
        String first = "";
        for (String p : cur.lore.split("\\|")) {
            if (!p.isBlank()) {
                first = p.trim();
                break;
            }
        }
        return countParts(cur.lore, "\\|") + " стр.: " + first;
    }

    /**
     * Base item picker, count, name, name colour, bold/italic, lore and key, laid out in rows 22
     * to 24 pixels apart.
     */
    private void buildBasic() {
        int cx = edX + LBL, cw = edW - LBL;

        // Invoked before any label supplier on this sub-tab calls GameLists.nameOf. The returned
        // list is not used here.
        GameLists.items();
        btn(cx, 58, cw - 74, 18, ST_NORMAL,
                () -> GameLists.nameOf(cur.item), () -> false,
                () -> openPicker("Выбор предмета", GameLists.items(), M_NONE,
                        v -> cur.item = v));
        // The count range 1 to 99 matches the check in prepareSave.
        stepInt(cx + cw - 72, 58, 72, cur.count, 1, 99, 1, v -> cur.count = v);

        fld(cx, 80, cw, "Название предмета", cur.name, 100, s -> cur.name = s);

        // Swatch width is cw/16 but never below 8 pixels, the same formula drawSwatches uses. A
        // click stores the colour name, not hex, and drawSwatches matches names against
        // COLOR_NAMES.
        int sw = Math.max(8, cw / 16);
        for (int i = 0; i < 16; i++) {
            int k = i;
            btn(cx + i * sw, 102, sw, 16, ST_HIDDEN, () -> "", () -> false, () -> {
                cur.nameColor = COLOR_NAMES[k];
                rebuildWidgets();
            });
        }
        // Free text for a hex or a named colour. The preview only honours what parseColor accepts.
        fld(cx, 124, 84, "#RRGGBB", cur.nameColor, 20, s -> cur.nameColor = s.trim());
        int tw = (cw - LBL - 4) / 2;
        toggleBtn(cx + LBL, 124, tw, "Жирный", () -> cur.nameBold, () -> cur.nameBold = !cur.nameBold);
        toggleBtn(cx + LBL + tw + 4, 124, cw - LBL - tw - 4, "Курсив",
                () -> cur.nameItalic, () -> cur.nameItalic = !cur.nameItalic);

        btn(cx, 148, cw, 18, ST_NORMAL, this::loreSummary, () -> false, this::openLore);
        // Stored trimmed as typed. prepareSave lowercases it and enforces the pattern before
        // sending.
        fld(cx, 172, cw, "латиница_цифры", cur.id, 32, s -> cur.id = s.trim());
    }

    private void buildProps() {
        int cx = edX + LBL, cw = edW - LBL;
        // The counts come from countParts over the stored strings: comma-separated enchantments
        // and semicolon-separated attributes.
        btn(cx, 58, cw, 18, ST_NORMAL,
                () -> "Выбрать зачарования (" + countParts(cur.enchants, ",") + ")",
                () -> false, this::openEnch);
        btn(cx, 80, cw, 18, ST_NORMAL,
                () -> "Настроить атрибуты (" + countParts(cur.attributes, ";") + ")",
                () -> false, this::openAttr);
        // Durability 0 to 100000 in steps of 10, and max stack 0 to 99. The hint drawn next to
        // them says 0 means the base item's own value.
        stepInt(cx, 102, 110, cur.durability, 0, 100000, 10, v -> cur.durability = v);
        stepInt(cx, 124, 110, cur.maxStack, 0, 99, 1, v -> cur.maxStack = v);

        int h2 = (cw - 4) / 2;
        // Cycles auto, common, uncommon, rare, epic, then back to auto. A stored value not in
        // RARITY_IDS counts as auto, so one click turns it into common.
        btn(cx, 146, h2, 18, ST_NORMAL,
                () -> "Редкость: " + RARITY_NAMES[rarityIndex()], () -> false,
                () -> cur.rarity = RARITY_IDS[(rarityIndex() + 1) % RARITY_IDS.length]);
        toggleBtn(cx + h2 + 4, 146, cw - h2 - 4, "Блеск", () -> cur.glint, () -> cur.glint = !cur.glint);

        toggleBtn(cx, 168, h2, "Неразрушимый", () -> cur.unbreakable, () -> cur.unbreakable = !cur.unbreakable);
        toggleBtn(cx + h2 + 4, 168, cw - h2 - 4, "Не горит", () -> cur.fireproof, () -> cur.fireproof = !cur.fireproof);

        // Cycles hideTips through 0, 1 and 2. The label clamps the index so an out-of-range stored
        // value cannot break the lookup.
        btn(cx, 190, cw, 18, ST_NORMAL,
                () -> "Скрыть в подсказке: " + HIDE_NAMES[clamp(cur.hideTips, 0, 2)],
                () -> false, () -> cur.hideTips = (cur.hideTips + 1) % 3);
    }

    /**
     * Returns 0, the auto entry, when cur.rarity matches none of the ids.
     */
    private int rarityIndex() {
        for (int i = 0; i < RARITY_IDS.length; i++) if (RARITY_IDS[i].equals(cur.rarity)) return i;
        return 0;
    }

    /**
     * Food settings: nutrition 0 to 20, saturation 0 to 20 in steps of 0.5, eating time 0.1 to 60
     * seconds in steps of 0.2.
     */
    private void buildFood() {
        int cx = edX + LBL, cw = edW - LBL;
        toggleBtn(cx, 58, cw, "Предмет можно съесть", () -> cur.food, () -> cur.food = !cur.food);
        stepInt(cx, 80, 110, cur.foodNutrition, 0, 20, 1, v -> cur.foodNutrition = v);
        stepDec(cx, 102, 110, cur.foodSaturation, 0, 20, 0.5, v -> cur.foodSaturation = v);
        stepDec(cx, 124, 110, cur.eatSeconds, 0.1, 60, 0.2, v -> cur.eatSeconds = v);
        toggleBtn(cx, 146, cw, "Можно есть, даже когда сыт",
                () -> cur.foodAlways, () -> cur.foodAlways = !cur.foodAlways);
    }

    /**
     * Dye swatches store "#RRGGBB", the text field accepts any hex typed, and "Сбросить" empties
     * the colour.
     */
    private void buildLook() {
        int cx = edX + LBL, cw = edW - LBL;
        int sw = Math.max(8, cw / 16);
        for (int i = 0; i < 16; i++) {
            int k = i;
            btn(cx + i * sw, 104, sw, 16, ST_HIDDEN, () -> "", () -> false, () -> {
                cur.dyeColor = String.format(Locale.ROOT, "#%06X", DYE_RGB[k]);
                rebuildWidgets();
            });
        }
        fld(cx, 126, 104, "#RRGGBB", cur.dyeColor, 7, s -> cur.dyeColor = s.trim());
        btn(cx + 108, 126, cw - 108, 18, ST_NORMAL, "Сбросить", () -> {
            cur.dyeColor = "";
            rebuildWidgets();
        });
        // -1 means no custom model data and is shown as an empty field. Blank text gives -1, text
        // that is not a number keeps the old value, and any negative such as "-5" becomes -1.
        fld(cx, 174, 100, "число",
                cur.customModelData < 0 ? "" : String.valueOf(cur.customModelData), 9,
                s -> cur.customModelData = s.isBlank() ? -1 : Math.max(-1, parseInt(s, cur.customModelData)));
    }

    /**
     * Left column: ability list at 16-pixel pitch from y=80. Right column: trigger picker,
     * seconds, consume toggle, program button, and a compiled preview.
     */
    private void buildAbilities() {
        int lw2 = 104, ax = edX + lw2 + 6, aw = edW - lw2 - 6;
        btn(edX, 58, lw2 - 34, 18, ST_ACCENT, "+ Функция", this::actAddAbility);
        btn(edX + lw2 - 30, 58, 30, 18, ST_DANGER, "-", this::actRemoveAbility);
        for (int i = 0; i < cur.abilities.size(); i++) {
            int k = i;
            btn(edX, 80 + i * 16, lw2, 15, ST_NORMAL,
                    () -> (k + 1) + ". " + triggerShort(cur.abilities.get(k).trigger),
                    () -> k == selAbility, () -> {
                        selAbility = k;
                        rebuildWidgets();
                    });
        }
        if (cur.abilities.isEmpty()) return;

        // Clamped because removals, or switching to another item, can leave selAbility past the
        // end.
        selAbility = clamp(selAbility, 0, cur.abilities.size() - 1);
        Ability a = cur.abilities.get(selAbility);
        btn(ax, 58, aw, 18, ST_NORMAL, () -> "Когда: " + triggerName(a.trigger), () -> false,
                () -> openPicker("Когда срабатывает функция", triggerOptions(), M_NONE,
                        v -> a.trigger = v));
        // Seconds for the selected ability. drawAbilitiesStatic labels it as an interval or a
        // pause depending on Ability.isPeriodic.
        fld(ax + 66, 80, 52, "сек", trimNum(a.seconds), 7, s -> a.seconds = parseDouble(s, a.seconds));
        toggleBtn(ax + 122, 80, aw - 122, "Тратить", () -> a.consume, () -> a.consume = !a.consume);
        btn(ax, 104, aw, 22, ST_ACCENT, "Редактировать программу (блоки)",
                () -> openProgramFor(a));

        // A throwaway Program is used so the preview never touches WORK or itemProg. The stored
        // JSON script wins, and plain command lines are the fallback when the script is missing or
        // yields no blocks.
        Program tmp = new Program();
        if (!a.script.isBlank()) tmp.fromJson(a.script);
        if (tmp.count() == 0) {
            List<String> cs = new ArrayList<>();
            for (String c : a.commands) if (!c.isBlank()) cs.add(c);
            tmp.fromCommands(cs);
        }
        List<String> cmds = new ArrayList<>();
        // Compiled in the item context, the same context closeItemProgram uses when storing the
        // ability's commands.
        for (Program.Line l : tmp.compile(Wizard.CTX_ITEM)) cmds.add(l.cmd());
        abilSummary = tmp.count() == 0
                ? "Программа пуста"
                : "Блоков: " + tmp.count() + "  ->  команд: " + cmds.size();
        abilPreview = cmds;
    }

    /**
     * Picker options in Ability.TRIGGERS order, each with its label, icon item and help text.
     */
    private List<GameLists.Opt> triggerOptions() {
        List<GameLists.Opt> l = new ArrayList<>();
        for (String t : Ability.TRIGGERS) {
            l.add(new GameLists.Opt(t, triggerName(t), triggerIcon(t), triggerHelp(t)));
        }
        return l;
    }

    /**
     * Splits cur.lore on '|' and drops blank parts. Parts after the seventh are appended to the
     * last line with '/'. Nine parts a to i give lines a to f plus "g/h/i".
     */
    private void openLore() {
        Arrays.fill(loreLines, "");
        int n = 0;
        for (String p : cur.lore.split("\\|")) {
            String t = p.trim();
            if (t.isEmpty()) continue;
            if (n < LORE_LINES) loreLines[n++] = t;
            else loreLines[LORE_LINES - 1] += "/" + t;
        }
        modal = M_LORE;
        rebuildWidgets();
    }

    /**
     * Keeps only non-blank trimmed lines joined with '|'. Runs on every keystroke, so cur.lore
     * already matches the fields before "Готово".
     */
    private void syncLore() {
        List<String> parts = new ArrayList<>();
        for (String l : loreLines) if (!l.isBlank()) parts.add(l.trim());
        cur.lore = String.join("|", parts);
    }

    private void buildLore() {
        btn(6, 34, 100, 18, ST_DANGER, "Очистить", () -> {
            Arrays.fill(loreLines, "");
            syncLore();
            rebuildWidgets();
        });
        btn(pw - 76, 34, 70, 18, ST_ACCENT, "Готово", () -> {
            syncLore();
            modal = M_NONE;
            rebuildWidgets();
        });
        for (int i = 0; i < LORE_LINES; i++) {
            int k = i;
            fld(40, 60 + i * 24, pw - 46, "Строка " + (i + 1), loreLines[i], 100, s -> {
                // '|' is the stored line separator, so a typed one becomes '/' and cannot split
                // the line.
                loreLines[k] = s.replace('|', '/');
                syncLore();
            });
        }
    }

    /**
     * Hint line and line numbers painted next to the seven lore fields that buildLore creates.
     */
    private void drawLoreStatic(GuiGraphics g) {
        txt(g, "Каждая строка - отдельная строка описания. Пустые строки пропускаются.",
                ox + 112, oy + 39, C_MUTED);
        for (int i = 0; i < LORE_LINES; i++) {
            txt(g, String.valueOf(i + 1), ox + 14, oy + 65 + i * 24, C_MUTED);
        }
    }

    /**
     * The picker's click handler rebuilds widgets after running this callback, so no rebuild is
     * needed here. The template gets a key made unique by uniqueKey.
     */
    private void actTemplate() {
        openPicker("Шаблон предмета", ItemTemplates.options(), M_NONE, id -> {
            cur = ItemTemplates.create(id, this::uniqueKey);
            selected = -1;
            selAbility = 0;
            subTab = 0;
            setStatus("Шаблон загружен. Измените что нужно и нажмите «Сохранить»", false);
        });
    }

    /**
     * Unselects the library entry. Nothing is sent until "Сохранить".
     */
    private void actNew() {
        cur = newDef();
        selected = -1;
        subTab = 0;
        selAbility = 0;
        setStatus("Новый предмет. Заполните поля и нажмите «Сохранить»", false);
        rebuildWidgets();
    }

    /**
     * A deep copy via Gson, so edits change the library entry only once the server sends the list
     * back after a save.
     */
    private void actSelect(int idx) {
        if (idx < 0 || idx >= library.size()) return;
        cur = GSON.fromJson(GSON.toJson(library.get(idx)), ItemDef.class);
        cur.normalize();
        selected = idx;
        selAbility = 0;
        setStatus("", false);
        rebuildWidgets();
    }

    /**
     * Checks in order: the key pattern after lowercasing, count 1 to 99, at least one non-blank
     * command per ability, and JSON size up to 30000 UTF-8 bytes. The first failure sets the
     * status and returns false. Commands are filled only when an ability program is closed with
     * "Готово", so a new ability with no confirmed program stops the save.
     */
    private boolean prepareSave() {
        cur.id = cur.id.trim().toLowerCase(Locale.ROOT);
        if (!cur.id.matches("[a-z0-9_]{1,32}")) {
            setStatus("Ключ: латиница, цифры и _ (1-32 символа)", true);
            return false;
        }
        if (cur.count < 1 || cur.count > 99) {
            setStatus("Количество: от 1 до 99", true);
            return false;
        }
        for (int i = 0; i < cur.abilities.size(); i++) {
            boolean any = false;
            for (String c : cur.abilities.get(i).commands) {
                if (!c.isBlank()) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                setStatus("Функция " + (i + 1) + ": откройте программу и добавьте блоки",
                        true);
                return false;
            }
        }
        String json = GSON.toJson(cur);
        if (json.getBytes(StandardCharsets.UTF_8).length > 30000) {
            setStatus("Предмет слишком большой: сократите описание или команды", true);
            return false;
        }
        send(new Net.SaveDefC2S(json));
        return true;
    }

    /**
     * The result is ignored, since any failure is already reported in the status bar.
     */
    private void actSave() {
        prepareSave();
    }

    /**
     * The give request is sent only after the save request, so both go out in that order.
     */
    private void actGive() {
        if (prepareSave()) send(new Net.GiveDefC2S(cur.id, cur.count));
    }

    /**
     * The copy gets a new unique key and is unselected, so saving it adds a new library entry
     * instead of overwriting the original.
     */
    private void actCopy() {
        ItemDef copy = GSON.fromJson(GSON.toJson(cur), ItemDef.class);
        copy.normalize();
        copy.id = uniqueKey(copy.id.isEmpty() ? "predmet" : copy.id);
        cur = copy;
        selected = -1;
        setStatus("Копия создана. Нажмите «Сохранить», чтобы добавить её в библиотеку", false);
        rebuildWidgets();
    }

    /**
     * A delete request goes out only for a saved, selected entry. An unsaved definition is simply
     * replaced by a fresh one, and the list updates when the server resends it.
     */
    private void actDelete() {
        if (selected >= 0 && selected < library.size()) {
            send(new Net.DeleteDefC2S(library.get(selected).id));
        }
        cur = newDef();
        selected = -1;
        selAbility = 0;
        rebuildWidgets();
    }

    /**
     * At most ItemDef.MAX_ABILITIES abilities. The new one becomes selected so its settings appear
     * at once.
     */
    private void actAddAbility() {
        if (cur.abilities.size() >= ItemDef.MAX_ABILITIES) {
            setStatus("Функций максимум " + ItemDef.MAX_ABILITIES, true);
            return;
        }
        Ability a = new Ability();
        cur.abilities.add(a);
        selAbility = cur.abilities.size() - 1;
        rebuildWidgets();
    }

    /**
     * Removes the selected ability, clamping first in case selAbility is stale, then keeps the
     * selection within the shorter list.
     */
    private void actRemoveAbility() {
        if (cur.abilities.isEmpty()) return;
        cur.abilities.remove(clamp(selAbility, 0, cur.abilities.size() - 1));
        selAbility = clamp(selAbility, 0, Math.max(0, cur.abilities.size() - 1));
        rebuildWidgets();
    }

    /**
     * Library entries arrive one packet each with index and total. Index 0 starts a new batch and
     * total 0 empties the library. JSON that fails to parse is skipped. The collected batch
     * replaces the library only at index total-1. With total 3, the swap happens on index 2, and a
     * skipped entry leaves two.
     */
    public void onLibraryEntry(Net.LibraryEntryS2C e) {
        if (e.index() == 0) pendingLibrary.clear();
        if (e.total() == 0) {
            library.clear();
            afterLibrary();
            return;
        }
        try {
            ItemDef d = GSON.fromJson(e.json(), ItemDef.class);
            if (d != null) {
                d.normalize();
                pendingLibrary.add(d);
            }
        } catch (RuntimeException ignored) {
        }
        if (e.index() == e.total() - 1) {
            library.clear();
            library.addAll(pendingLibrary);
            afterLibrary();
        }
    }

    /**
     * Reselects the definition being edited by key, so it stays highlighted after a save round
     * trip. If keys repeat, the last match wins.
     */
    private void afterLibrary() {
        selected = -1;
        for (int i = 0; i < library.size(); i++) {
            if (library.get(i).id.equals(cur.id)) selected = i;
        }
        listScroll = clamp(listScroll, 0, maxListScroll());
        rebuildWidgets();
    }

    /**
     * A "not found" reply only reports an error. Otherwise the coordinates are always copied.
     * Outside ability editing, a non-empty command is inserted after sel as a raw block with an
     * undo snapshot, and the snapshot is popped if the insert is refused. Either way the screen
     * returns to the program tab with no modal open.
     */
    public void onBlockInfo(Net.BlockInfoS2C info) {
        if (!info.found()) {
            setStatus("В этой точке нет командного блока", true);
        } else {
            sx = String.valueOf(info.pos().getX());
            sy = String.valueOf(info.pos().getY());
            sz = String.valueOf(info.pos().getZ());
            if (editAbility == null && !info.command().isBlank()) {
                prog.snapshot();
                Program.Block nb = Program.raw(info.command());
                if (prog.insert(nb, sel)) {
                    sel = nb;
                    scrollTo(nb);
                } else {
                    prog.undo.pop();
                }
            }
            tab = 0;
            modal = M_NONE;
            setStatus("Команда блока добавлена в скрипт как «Своя команда»", false);
            rebuildWidgets();
        }
    }

    /**
     * Stripe colour for a palette category. PRESET_CAT is a compile-time constant, so it can be a
     * switch label.
     */
    private static int catColor(String cat) {
        return switch (cat) {
            case "Игрок" -> 0xFF4C8DFF;
            case "Чат" -> 0xFF2FC4B2;
            case "Мир" -> 0xFF7CC04B;
            case "Мобы" -> 0xFFE0903A;
            case "Звук" -> 0xFFC06BE0;
            case "Счёт" -> 0xFFE0C23A;
            case "Логика" -> 0xFFE05C7A;
            case PRESET_CAT -> 0xFF63E0D1;
            default -> 0xFF8A94B0;
        };
    }

    /**
     * Wizard categories followed by the preset category, which is always last.
     */
    private List<String> palCats() {
        List<String> l = new ArrayList<>(Wizard.CATEGORIES);
        l.add(PRESET_CAT);
        return l;
    }

    /**
     * kind is null for a preset entry and preset is null for a single block. addPal branches on
     * that.
     */
    private record PalItem(String title, String hint, Wizard.Kind kind, String preset, int color) {
    }

    /**
     * The current category's entries. Presets depend on progCtx, so block and item programs can
     * offer different presets.
     */
    private List<PalItem> palItems() {
        List<String> cats = palCats();
        String cat = cats.get(clamp(palCat, 0, cats.size() - 1));
        List<PalItem> l = new ArrayList<>();
        if (PRESET_CAT.equals(cat)) {
            for (ProgramPresets.Preset p : ProgramPresets.options(progCtx)) {
                l.add(new PalItem(p.title(), p.hint(), null, p.id(), catColor(cat)));
            }
        } else {
            for (Wizard.Kind kd : Wizard.kindsOf(cat)) {
                l.add(new PalItem(kd.title(), kd.hint(), kd, null, catColor(cat)));
            }
        }
        return l;
    }

    /**
     * Bottom of the working area. It leaves room for the info box at ph-52 and the footer.
     */
    private int bodyBottom() {
        return ph - 54;
    }

    /**
     * Palette rows of 20 pixels below y=82 with an 18-pixel scroll bar. With ph=330 this is
     * (276-100)/20 = 8.
     */
    private int palRows() {
        return Math.max(1, (bodyBottom() - 82 - 18) / 20);
    }

    private int palMax() {
        return Math.max(0, palItems().size() - palRows());
    }

    /**
     * Script rows of ROW_H pixels, at least 3. With ph=330 this is (276-56)/18 = 12.
     */
    private int rowsVisible() {
        return Math.max(3, (bodyBottom() - 56) / 18);
    }

    private int scriptMax() {
        return Math.max(0, prog.count() - rowsVisible());
    }

    /**
     * Left column holds the palette or the inspector. Right column holds the toolbar and one
     * hidden button per visible script row.
     */
    private void buildProgram() {
        int half = (lw - 4) / 2;
        btn(6, 34, half, 18, ST_TAB, () -> "Блоки", () -> !inspect, () -> {
            inspect = false;
            rebuildWidgets();
        });
        btn(6 + half + 4, 34, lw - half - 4, 18, ST_TAB, () -> "Настройка", () -> inspect, () -> {
            if (sel != null) {
                inspect = true;
                rebuildWidgets();
            }
        });
        // A block whose kind cannot be resolved is unselected, because the inspector and its
        // labels need kd().
        if (sel != null && sel.kd() == null) sel = null;
        if (inspect && sel != null) buildInspector();
        else {
            inspect = false;
            buildPalette();
        }

        int x = spX;
        Btn undo = btn(x, 34, 58, 18, ST_NORMAL, "Отмена", () -> {
            if (prog.undo()) {
                sel = null;
                inspect = false;
            }
            rebuildWidgets();
        });
        // Disabled when there is no snapshot. drawBtn then draws it greyed and without hover.
        undo.real().active = !prog.undo.isEmpty();
        btn(x + 61, 34, 62, 18, ST_NORMAL, "Очистить", () -> {
            if (prog.count() > 0) {
                // A snapshot is taken first, so clearing can be undone.
                prog.snapshot();
                prog.clear();
                sel = null;
                inspect = false;
                scriptScroll = 0;
            }
            rebuildWidgets();
        });
        btn(x + 126, 34, 38, 18, ST_NORMAL, "Код", () -> {
            codeScroll = 0;
            modal = M_CODE;
            rebuildWidgets();
        });
        // The last toolbar button takes whatever width is left after the three fixed ones and
        // their gaps.
        int mw = spW - 167;
        if (editAbility != null) {
            btn(x + 167, 34, mw, 18, ST_ACCENT, "Готово", () -> closeItemProgram(true));
        } else {
            btn(x + 167, 34, mw, 18, ST_ACCENT, "Поставить...", () -> {
                // Compiles only to check for emptiness. The placement modal is not opened for an
                // empty script.
                if (prog.compile(progCtx).isEmpty()) {
                    setStatus("Скрипт пуст: добавьте блоки слева", true);
                } else {
                    modal = M_PLACE;
                    rebuildWidgets();
                }
            });
        }

        // rows() flattens nested blocks with their depth. Each visible row gets a hidden button
        // that selects the block and opens the inspector, and drawProgramStatic paints the row.
        List<Program.Row> rows = prog.rows();
        scriptScroll = clamp(scriptScroll, 0, Math.max(0, rows.size() - rowsVisible()));
        for (int r = 0; r < rowsVisible(); r++) {
            int idx = scriptScroll + r;
            if (idx >= rows.size()) break;
            Program.Block b = rows.get(idx).b();
            btn(spX, 56 + r * 18, spW - 8, 17, ST_HIDDEN, () -> "", () -> false, () -> {
                sel = b;
                inspect = true;
                rebuildWidgets();
            });
        }
    }

    /**
     * Category bar with previous and next arrows. The middle label also advances to the next
     * category. Below it come the visible entries and the scroll buttons.
     */
    private void buildPalette() {
        List<String> cats = palCats();
        palCat = clamp(palCat, 0, cats.size() - 1);
        btn(6, 58, 20, 18, ST_NORMAL, "<", () -> {
            // Adding cats.size() before the modulo keeps the index non-negative. From 0 with 9
            // categories it wraps to 8.
            palCat = (palCat - 1 + cats.size()) % cats.size();
            palScroll = 0;
            rebuildWidgets();
        });
        btn(28, 58, lw - 44, 18, ST_ACCENT, () -> cats.get(palCat), () -> false, () -> {
            palCat = (palCat + 1) % cats.size();
            palScroll = 0;
            rebuildWidgets();
        });
        btn(6 + lw - 20, 58, 20, 18, ST_NORMAL, ">", () -> {
            palCat = (palCat + 1) % cats.size();
            palScroll = 0;
            rebuildWidgets();
        });

        List<PalItem> items = palItems();
        palScroll = clamp(palScroll, 0, palMax());
        int n = palRows();
        for (int r = 0; r < n; r++) {
            int idx = palScroll + r;
            if (idx >= items.size()) break;
            PalItem it = items.get(idx);
            btn(6, 82 + r * 20, lw, 19, ST_HIDDEN, () -> "", () -> false, () -> addPal(it));
        }
        int half = (lw - 4) / 2;
        int y = bodyBottom() - 16;
        btn(6, y, half, 14, ST_NORMAL, "^", () -> {
            palScroll = clamp(palScroll - 1, 0, palMax());
            rebuildWidgets();
        });
        btn(6 + half + 4, y, lw - half - 4, 14, ST_NORMAL, "v", () -> {
            palScroll = clamp(palScroll + 1, 0, palMax());
            rebuildWidgets();
        });
    }

    /**
     * A snapshot is taken first. A preset inserts its blocks one after another after sel and stops
     * at the first refusal. A single kind is inserted after sel, selected, and shown in the
     * inspector. If nothing was inserted the snapshot is dropped. A partly inserted preset keeps
     * its blocks and stays undoable.
     */
    private void addPal(PalItem it) {
        prog.snapshot();
        boolean ok, any = false;
        if (it.kind() == null) {
            ok = true;
            Program.Block after = sel;
            for (Program.Block nb : ProgramPresets.create(it.preset(), progCtx)) {
                if (!prog.insert(nb, after)) {
                    ok = false;
                    break;
                }
                after = nb;
                any = true;
            }
            if (any) {
                sel = after;
                inspect = false;
            }
        } else {
            Program.Block nb = Program.create(it.kind().id(), progCtx);
            ok = prog.insert(nb, sel);
            if (ok) {
                sel = nb;
                inspect = true;
            }
        }
        if (!ok) {
            if (!any) prog.undo.pop();
            setStatus("Достигнут предел: " + Program.MAX_BLOCKS + " блоков", true);
        } else {
            setStatus("", false);
            scrollTo(sel);
        }
        rebuildWidgets();
    }

    /**
     * Scrolls as little as needed to show the block. With 12 visible rows, scriptScroll 0 and the
     * block on row 15, scriptScroll becomes 4.
     */
    private void scrollTo(Program.Block b) {
        if (b == null) return;
        List<Program.Row> rows = prog.rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).b() == b) {
                if (i < scriptScroll) scriptScroll = i;
                else if (i >= scriptScroll + rowsVisible()) scriptScroll = i - rowsVisible() + 1;
                return;
            }
        }
    }

    /**
     * Wraps an undoable structural change. A false result drops the snapshot it took, and a true
     * one scrolls the selection into view.
     */
    private void edit(BooleanSupplier op) {
        prog.snapshot();
        if (!op.getAsBoolean()) prog.undo.pop();
        else scrollTo(sel);
        rebuildWidgets();
    }

    /**
     * One inspector row. xyz=1 marks the extra row of X/Y/Z fields that follows a position
     * parameter set to a custom point.
     */
    private record IRow(Wizard.Param p, int y, int xyz) {
    }

    /**
     * Rows 20 pixels apart from y=82. A POS parameter whose "#sel" value is Wizard.CUSTOM takes
     * two rows. drawProgramStatic calls this too, so labels line up with the controls.
     */
    private List<IRow> inspectorRows(Program.Block b) {
        List<IRow> l = new ArrayList<>();
        int y = 82;
        for (Wizard.Param p : b.kd().params()) {
            l.add(new IRow(p, y, 0));
            y += 20;
            if (p.type() == Wizard.PT.POS && Wizard.CUSTOM.equals(b.v.get(p.key() + "#sel"))) {
                l.add(new IRow(p, y, 1));
                y += 20;
            }
        }
        return l;
    }

    /**
     * The default branch covers sounds and any other type not listed.
     */
    private List<GameLists.Opt> pickListFor(Wizard.PT t) {
        return switch (t) {
            case ITEM -> GameLists.items();
            case BLOCK -> GameLists.blocks();
            case ENTITY -> GameLists.entities();
            case EFFECT -> GameLists.effects();
            case PARTICLE -> GameLists.particles();
            default -> GameLists.sounds();
        };
    }

    private static String pickTitleFor(Wizard.PT t) {
        return switch (t) {
            case ITEM -> "Выбор предмета";
            case BLOCK -> "Выбор блока";
            case ENTITY -> "Выбор существа";
            case EFFECT -> "Выбор эффекта";
            case PARTICLE -> "Выбор частиц";
            default -> "Выбор звука";
        };
    }

    /**
     * Lists of up to three options cycle in place on click, and longer ones open the picker. After
     * a change Wizard.normalize runs so dependent values match the new choice. In the picker
     * branch the picker's own rebuild updates the screen.
     */
    private void optionBtn(Program.Block b, Wizard.Param p, int cx, int ry, int cw,
                           List<Wizard.Opt> opts, String storeKey, boolean wrapped) {
        Wizard.Kind kd = b.kd();
        btn(cx, ry, cw, 18, ST_NORMAL, () -> Wizard.labelOf(opts, b.v.get(storeKey)),
                () -> false, () -> {
                    if (opts.size() <= 3) {
                        int i = Math.max(0, Wizard.indexOf(opts, b.v.get(storeKey)));
                        b.v.put(storeKey, opts.get((i + 1) % opts.size()).value());
                        Wizard.normalize(kd, b.v, progCtx, wrapped);
                        rebuildWidgets();
                    } else {
                        List<GameLists.Opt> po = new ArrayList<>();
                        for (Wizard.Opt o : opts) po.add(new GameLists.Opt(o.value(), o.label(), ""));
                        openPicker(p.label(), po, M_NONE, v -> {
                            b.v.put(storeKey, v);
                            Wizard.normalize(kd, b.v, progCtx, wrapped);
                        });
                    }
                });
    }

    /**
     * Steps by 10 when the parameter's max is at least 10000, otherwise by 1. With min 0, max
     * 100000 and stored value 50, "+" stores "60".
     */
    private void bumpNum(Program.Block b, Wizard.Param p, int dir) {
        int step = p.max() >= 10000 ? 10 : 1;
        int n = Wizard.num(b.v, p.key(), parseInt(p.def(), p.min()), p.min(), p.max()) + dir * step;
        b.v.put(p.key(), String.valueOf(clamp(n, p.min(), p.max())));
        rebuildWidgets();
    }

    /**
     * `wrapped` is true for blocks nested in a container, and Wizard uses it for the targets and
     * positions it offers. Values are normalized before any control reads them.
     */
    private void buildInspector() {
        Program.Block b = sel;
        Wizard.Kind kd = b.kd();
        boolean wrapped = prog.depthOf(b) > 0;
        Wizard.normalize(kd, b.v, progCtx, wrapped);

        // Each structural button goes through edit(), so it can be undone and a refused move
        // leaves no snapshot.
        btn(6, 58, 20, 18, ST_NORMAL, "^", () -> edit(() -> prog.move(b, -1)));
        btn(28, 58, 20, 18, ST_NORMAL, "v", () -> edit(() -> prog.move(b, 1)));
        btn(50, 58, 20, 18, ST_NORMAL, "<", () -> edit(() -> prog.outdent(b)));
        btn(72, 58, 20, 18, ST_NORMAL, ">", () -> edit(() -> prog.indent(b)));
        btn(96, 58, 40, 18, ST_NORMAL, "Копия", () -> edit(() -> prog.duplicate(b)));
        // Deleting also clears the selection and returns to the palette, but only when the delete
        // succeeded.
        btn(140, 58, lw - 134, 18, ST_DANGER, "Убрать", () -> edit(() -> {
            boolean ok = prog.delete(b);
            if (ok) {
                sel = null;
                inspect = false;
            }
            return ok;
        }));

        // The control column starts 62 pixels into the panel. With lw=204, cw is 148.
        int cx = LBL - 26, cw = lw - 56;
        int last = 82;
        for (IRow r : inspectorRows(b)) {
            // Rows that would pass bodyBottom are not built at all. `last` ends just below the
            // last built row, where the conditional toggle goes.
            if (r.y() + 18 > bodyBottom()) break;
            last = r.y() + 20;
            Wizard.Param p = r.p();
            String key = p.key();
            int ry = r.y();
            // Three fields stored under key#x, #y and #z, defaulting to "~", which in Minecraft
            // commands means relative to the executor.
            if (r.xyz() == 1) {
                int partW = (cw - 4) / 3;
                String[] suffixes = {"#x", "#y", "#z"};
                String[] hint = {"X", "Y", "Z"};
                for (int i = 0; i < 3; i++) {
                    String subKey = key + suffixes[i];
                    fld(cx + i * (partW + 2), ry, partW, hint[i],
                            b.v.getOrDefault(subKey, "~"), 10, s -> {
                                b.v.put(subKey, s);
                                Wizard.normalize(kd, b.v, progCtx, wrapped);
                            });
                }
                continue;
            }
            switch (p.type()) {
                case TARGET, TARGET_P, TARGET_1 ->
                        optionBtn(b, p, cx, ry, cw, Wizard.targetsFor(p, progCtx, wrapped), key, wrapped);
                case CHOICE -> optionBtn(b, p, cx, ry, cw, p.opts(), key, wrapped);
                // The position choice is stored under key#sel. inspectorRows reads it to decide
                // whether the X/Y/Z row appears.
                case POS -> optionBtn(b, p, cx, ry, cw, Wizard.positions(progCtx, wrapped), key + "#sel", wrapped);
                case TEXT -> fld(cx, ry, cw, p.label(), b.v.getOrDefault(key, ""), 100,
                        s -> b.v.put(key, s));
                case NUMBER -> {
                    fld(cx, ry, cw - 48, p.label(), b.v.getOrDefault(key, p.def()), 9,
                            s -> b.v.put(key, s));
                    btn(cx + cw - 46, ry, 22, 18, ST_NORMAL, "-", () -> bumpNum(b, p, -1));
                    btn(cx + cw - 22, ry, 22, 18, ST_NORMAL, "+", () -> bumpNum(b, p, 1));
                }
                default -> btn(cx, ry, cw, 18, ST_NORMAL,
                        () -> GameLists.nameOf(b.v.get(key)), () -> false,
                        () -> openPicker(pickTitleFor(p.type()), pickListFor(p.type()),
                                M_NONE, v -> b.v.put(key, v)));
            }
        }

        // The chain-conditional switch appears only for command-block programs, only on
        // non-container blocks, and only if it fits above bodyBottom.
        if (progCtx == Wizard.CTX_BLOCK && !kd.container() && last + 18 <= bodyBottom()) {
            toggleBtn(6, last, lw, "Условный блок (цепь)", () -> b.cond, () -> b.cond = !b.cond);
        }
    }

    /**
     * Info-box priority: an inspected block's command and hint first, then the hovered palette
     * entry's hint, then the selected block's command, then the hovered script row's command.
     */
    private void drawProgramStatic(GuiGraphics g, int mx, int my) {
        g.fill(ox + 6 + lw + 3, oy + 34, ox + 6 + lw + 4, oy + bodyBottom(), C_LINE);

        Program.Block b = sel;
        String info = "";
        String info2 = "";
        int infoColor = C_ACC;

        if (inspect && b != null && b.kd() != null) {
            for (IRow r : inspectorRows(b)) {
                if (r.y() + 18 > bodyBottom()) break;
                int y = oy + r.y() + 5;
                txt(g, r.xyz() == 1 ? "Коорд." : clip(r.p().label(), LBL - 36), ox + 6, y, C_MUTED);
            }
            info = prog.commandOf(b, progCtx);
            info2 = b.kd().hint();
        } else {
            List<PalItem> items = palItems();
            int n = palRows();
            box(g, ox + 6, oy + 82, lw, n * 20, C_FIELD, C_LINE);
            for (int r = 0; r < n; r++) {
                int idx = palScroll + r;
                if (idx >= items.size()) break;
                PalItem it = items.get(idx);
                int ry = oy + 82 + r * 20;
                boolean hov = inRect(mx, my, ox + 6, ry, lw, 20);
                if (hov) {
                    g.fill(ox + 7, ry + 1, ox + 5 + lw, ry + 19, C_BTN_H);
                    info = it.hint();
                    info2 = "";
                    infoColor = C_MUTED;
                }
                g.fill(ox + 7, ry + 1, ox + 10, ry + 19, it.color());
                txt(g, clip(it.title(), lw - 22), ox + 16, ry + 6, hov ? C_TEXT : 0xFFC9CFDF);
            }
            if (b != null && !inspect) info = prog.commandOf(b, progCtx);
        }

        List<Program.Row> rows = prog.rows();
        int vis = rowsVisible();
        box(g, ox + spX, oy + 56, spW, vis * ROW_H + 2, C_FIELD, C_LINE);
        if (rows.isEmpty()) {
            txt(g, "Скрипт пуст.", ox + spX + 10, oy + 66, C_TEXT);
            txt(g, "1. Слева выберите блок (например «Эффект»)", ox + spX + 10, oy + 82, C_MUTED);
            txt(g, "2. Настройте его кнопками справа от подписей", ox + spX + 10, oy + 94, C_MUTED);
            txt(g, "3. Добавляйте блоки - они встают по порядку", ox + spX + 10, oy + 106, C_MUTED);
            txt(g, "«Для каждого» и «Если» вкладывают блоки", ox + spX + 10, oy + 122, C_MUTED);
            txt(g, "внутрь: следующий блок попадёт в него.", ox + spX + 10, oy + 134, C_MUTED);
            txt(g, "Кнопки < > в настройке - вынести / вложить.", ox + spX + 10, oy + 150, C_MUTED);
        }
        for (int r = 0; r < vis; r++) {
            int idx = scriptScroll + r;
            if (idx >= rows.size()) break;
            Program.Row row = rows.get(idx);
            Program.Block rb = row.b();
            Wizard.Kind kd = rb.kd();
            if (kd == null) continue;
            boolean wrapped = row.depth() > 0;
            // Normalized while drawing too, so each row's sentence reflects current defaults even
            // for blocks the inspector never opened.
            Wizard.normalize(kd, rb.v, progCtx, wrapped);
            int ry = oy + 57 + r * ROW_H;
            int indent = row.depth() * 10;
            int rx = ox + spX + 2 + indent;
            int rw = spW - 10 - indent;
            boolean isSel = rb == sel;
            boolean hov = inRect(mx, my, ox + spX, ry, spW - 8, ROW_H - 1);
            // Background priority: selected, then container, then hovered, then plain card.
            int bg = isSel ? 0xFF22304A
                    : kd.container() ? 0xFF1B2540
                    : hov ? C_BTN_H : C_CARD;
            g.fill(rx, ry, rx + rw, ry + ROW_H - 1, bg);
            g.fill(rx, ry, rx + 3, ry + ROW_H - 1, catColor(kd.category()));
            if (isSel) g.fill(rx + 3, ry + ROW_H - 2, rx + rw, ry + ROW_H - 1, C_ACC);
            for (int k = 0; k < row.depth(); k++) {
                g.fill(ox + spX + 6 + k * 10, ry, ox + spX + 7 + k * 10, ry + ROW_H, C_LINE);
            }
            String s = Wizard.sentence(kd, rb.v, progCtx, wrapped, GameLists::nameOf);
            String tail = rb.cond ? " [усл.]" : "";
            txt(g, clip(s + tail, rw - 22), rx + 7, ry + 5,
                    kd.container() ? 0xFFFFC2CF : isSel ? C_TEXT : 0xFFD5DAE8);
            if (hov && info.isEmpty() && (!inspect || b == null)) {
                info = prog.commandOf(rb, progCtx);
            }
        }
        // Thumb length is proportional to the visible share, and it moves within the rest of the
        // track. With 12 visible of 30 rows: track 216, thumb 216*12/30 = 86. At scriptScroll 18
        // (the maximum) the thumb sits 130 pixels down, flush with the bottom.
        if (rows.size() > vis) {
            int trackH = vis * ROW_H;
            int th = Math.max(10, trackH * vis / rows.size());
            int ty = oy + 57 + (trackH - th) * scriptScroll / Math.max(1, rows.size() - vis);
            g.fill(ox + spX + spW - 5, ty, ox + spX + spW - 2, ty + th, C_LINE);
        }
        String cnt = rows.size() + " бл. -> " + prog.compile(progCtx).size() + " ком.";
        txt(g, cnt, ox + pw - 84 - font.width(cnt), oy + ph - 17, C_MUTED);

        int sy2 = oy + ph - 52;
        box(g, ox + 6, sy2, pw - 12, 24, C_FIELD, C_LINE);
        if (info.isEmpty()) {
            txt(g, b == null ? "Нажмите на блок слева, чтобы добавить его в скрипт"
                    : "Блок выбран", ox + 12, sy2 + 8, C_MUTED);
        } else if (infoColor == C_MUTED) {
            txt(g, clip(info, pw - 24), ox + 12, sy2 + 8, C_MUTED);
        } else {
            // The command text may wrap onto both lines of the box. When a hint is present, the
            // command gets one line and the hint takes the second.
            List<String> lines = wrap(info, pw - 24, info2.isEmpty() ? 2 : 1);
            for (int i = 0; i < lines.size(); i++) {
                txt(g, lines.get(i), ox + 12, sy2 + 3 + i * 10, C_ACC);
            }
            if (!info2.isEmpty() && lines.size() < 2) {
                txt(g, clip(info2, pw - 24), ox + 12, sy2 + 13, C_MUTED);
            }
        }
    }

    /**
     * Switches the editor to the ability: itemProg is emptied together with its undo history,
     * filled from the stored script or else from the plain command lines, and compiled in item
     * context. Selection, scroll and palette state are reset so nothing from WORK carries over.
     */
    private void openProgramFor(Ability a) {
        editAbility = a;
        itemProg.clear();
        itemProg.undo.clear();
        if (!a.script.isBlank()) itemProg.fromJson(a.script);
        if (itemProg.count() == 0) {
            List<String> cs = new ArrayList<>();
            for (String c : a.commands) if (!c.isBlank()) cs.add(c);
            itemProg.fromCommands(cs);
        }
        prog = itemProg;
        progCtx = Wizard.CTX_ITEM;
        sel = null;
        inspect = false;
        scriptScroll = 0;
        palCat = 0;
        palScroll = 0;
        tab = 0;
        setStatus("", false);
        rebuildWidgets();
    }

    /**
     * On save, the program must compile to at most ItemDef.MAX_COMMANDS lines and its JSON must
     * stay within 4000 characters. Failing either keeps the editor open. The ability then gets
     * both the script and its compiled commands. Only cur changes, so the item still has to be
     * saved to reach the server.
     */
    private void closeItemProgram(boolean save) {
        Ability a = editAbility;
        if (save && a != null) {
            List<Program.Line> lines = prog.compile(Wizard.CTX_ITEM);
            if (lines.size() > ItemDef.MAX_COMMANDS) {
                setStatus("Слишком много команд: " + lines.size() + " (максимум " + ItemDef.MAX_COMMANDS + ")", true);
                return;
            }
            String json = prog.toJson();
            if (json.length() > 4000) {
                setStatus("Программа слишком большая: уберите часть блоков", true);
                return;
            }
            a.script = json;
            a.commands = new ArrayList<>();
            for (Program.Line l : lines) a.commands.add(l.cmd());
        }
        editAbility = null;
        prog = WORK;
        progCtx = Wizard.CTX_BLOCK;
        sel = null;
        inspect = false;
        scriptScroll = 0;
        palCat = 0;
        palScroll = 0;
        // Returns to the item tab's ability sub-tab, where the edited ability is still selected.
        tab = 1;
        subTab = 4;
        setStatus(save ? "Программа функции сохранена в предмете. Нажмите «Сохранить»" : "",
                false);
        rebuildWidgets();
    }

    /**
     * Per-game workspace file for the command-block program, under the config directory.
     */
    private static Path workFile() {
        return FMLPaths.CONFIGDIR.get().resolve("lorlalio").resolve("workspace.json");
    }

    /**
     * Any read or parse error leaves WORK empty rather than half-loaded.
     */
    private static void loadWork() {
        try {
            Path p = workFile();
            if (Files.exists(p)) {
                WORK.fromJson(Files.readString(p, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            WORK.clear();
        }
    }

    /**
     * Write errors are swallowed, so closing the screen never throws. The workspace just stays
     * unsaved.
     */
    private static void saveWork() {
        try {
            Path p = workFile();
            Files.createDirectories(p.getParent());
            Files.writeString(p, WORK.toJson(), StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }

    /**
     * Runs whenever this screen stops being displayed, so WORK is saved even when another screen
     * replaces it without onClose.
     */
    @Override
    public void removed() {
        saveWork();
    }

    /**
     * Uses the crosshair target from before the screen opened. With adjacent set, it takes the
     * neighbouring block on the face that was hit, for example one above for the top face.
     */
    private void aim(boolean adjacent) {
        if (minecraft != null && minecraft.hitResult instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos p = adjacent ? hit.getBlockPos().relative(hit.getDirection()) : hit.getBlockPos();
            sx = String.valueOf(p.getX());
            sy = String.valueOf(p.getY());
            sz = String.valueOf(p.getZ());
            setStatus("Координаты взяты из прицела", false);
            rebuildWidgets();
        } else {
            setStatus("Прицел не наведён на блок (закройте окно, наведитесь и откройте снова)", true);
        }
    }

    /**
     * Coordinates with aim helpers, a "read block" request, then chain direction, start mode and
     * always-active options, plus the back and place buttons at the bottom.
     */
    private void buildPlace() {
        int x0 = 6;
        fld(x0, 34, 44, "X", sx, 12, s -> sx = s);
        fld(x0 + 46, 34, 44, "Y", sy, 12, s -> sy = s);
        fld(x0 + 92, 34, 44, "Z", sz, 12, s -> sz = s);
        btn(x0 + 140, 34, 56, 18, ST_NORMAL, "Прицел", () -> aim(false));
        btn(x0 + 198, 34, 56, 18, ST_NORMAL, "Рядом", () -> aim(true));
        btn(x0 + 256, 34, 84, 18, ST_NORMAL, "Читать блок", () -> {
            BlockPos p = readPos();
            // The server's reply comes back through onBlockInfo, which fills the coordinates and
            // adds the block's command.
            if (p != null) send(new Net.InspectC2S(p));
        });

        btn(x0, 74, 170, 18, ST_NORMAL, () -> "Цепь идёт: " + FACING_NAMES[chainFacing],
                () -> false, () -> chainFacing = (chainFacing + 1) % 6);
        btn(x0 + 174, 74, 166, 18, ST_NORMAL,
                () -> chainFirstMode == 0 ? "Старт: один раз" : "Старт: повторять",
                () -> false, () -> chainFirstMode = 1 - chainFirstMode);
        btn(x0, 96, 340, 18, ST_TOGGLE, () -> "Всегда активен (без рычага)", () -> chainFirstAuto,
                () -> {
                    chainFirstAuto = !chainFirstAuto;
                    rebuildWidgets();
                });

        btn(pw - 76, ph - 22, 70, 16, ST_NORMAL, "Назад", () -> {
            modal = M_NONE;
            rebuildWidgets();
        });
        btn(pw - 76 - 4 - 150, ph - 22, 150, 16, ST_ACCENT, "Поставить блоки", this::placeNow);
    }

    private void drawPlaceStatic(GuiGraphics g) {
        txt(g, "Точка, где встанет первый командный блок", ox + 8, oy + 58, C_MUTED);
        // Always compiled in the block context, since the placement modal is only reachable from
        // WORK.
        int cmds = prog.compile(Wizard.CTX_BLOCK).size();
        txt(g, "Будет поставлено блоков: " + cmds, ox + 8, oy + 124, C_TEXT);
        txt(g, clip("Все блоки встают в ряд от этой точки; условные - только если "
                + "прошёл предыдущий.", pw - 16), ox + 8, oy + 138, C_MUTED);
        txt(g, "«Читать блок» добавит команду существующего блока в скрипт.",
                ox + 8, oy + 150, C_MUTED);
    }

    /**
     * Parses the coordinates, compiles, and enforces CommandBuilders.MAX_CHAIN. One command
     * becomes a single block request. Several become a chain, skipping commands that clean to
     * empty and keeping each one's conditional flag. The size estimate counts each command's UTF-8
     * bytes plus 4. For example 100 commands of 296 bytes total exactly 30000 and pass, while 101
     * would not.
     */
    private void placeNow() {
        BlockPos p = readPos();
        if (p == null) return;
        List<Program.Line> lines = prog.compile(Wizard.CTX_BLOCK);
        if (lines.isEmpty()) {
            setStatus("Скрипт пуст", true);
            return;
        }
        if (lines.size() > CommandBuilders.MAX_CHAIN) {
            setStatus("Слишком много команд: максимум " + CommandBuilders.MAX_CHAIN, true);
            return;
        }
        if (lines.size() == 1) {
            String c = CommandBuilders.cleanCommand(lines.get(0).cmd());
            setStatus("Командный блок отправлен", false);
            send(new Net.ApplyBlockC2S(p, chainFirstMode, false, chainFirstAuto, chainFacing, c));
        } else {
            List<CommandBuilders.ChainLine> out = new ArrayList<>();
            int bytes = 0;
            for (Program.Line l : lines) {
                String c = CommandBuilders.cleanCommand(l.cmd());
                if (c.isEmpty()) continue;
                out.add(new CommandBuilders.ChainLine(c, l.cond()));
                bytes += c.getBytes(StandardCharsets.UTF_8).length + 4;
            }
            if (bytes > 30000) {
                setStatus("Слишком много текста (лимит пакета ~30 КБ)", true);
                return;
            }
            setStatus("Цепочка из " + out.size() + " блок(ов) отправлена", false);
            send(new Net.BuildChainC2S(p, chainFacing, chainFirstMode, chainFirstAuto, out));
        }
        // The modal closes only after a request was sent. Each error return above leaves the
        // placement modal open.
        modal = M_NONE;
        rebuildWidgets();
    }

    /**
     * Rows of 22 pixels. With ph=330 this is (330-88)/22 = 11. pickRows uses the same formula.
     */
    private int codeRows() {
        return Math.max(1, (ph - 30 - 58) / 22);
    }

    private int codeMax() {
        return Math.max(0, prog.compile(progCtx).size() - codeRows());
    }

    /**
     * Copies every compiled command, one per line with a trailing newline, to the system
     * clipboard. The scroll buttons do not rebuild, because drawCodeStatic reads codeScroll every
     * frame.
     */
    private void buildCode() {
        btn(6, 34, 130, 18, ST_ACCENT, "Копировать всё", () -> {
            StringBuilder sb = new StringBuilder();
            for (Program.Line l : prog.compile(progCtx)) sb.append(l.cmd()).append('\n');
            if (minecraft != null) minecraft.keyboardHandler.setClipboard(sb.toString());
            setStatus("Команды скопированы в буфер обмена", false);
        });
        btn(pw - 124, 34, 22, 18, ST_NORMAL, "^",
                () -> codeScroll = clamp(codeScroll - 1, 0, codeMax()));
        btn(pw - 100, 34, 22, 18, ST_NORMAL, "v",
                () -> codeScroll = clamp(codeScroll + 1, 0, codeMax()));
        btn(pw - 76, 34, 70, 18, ST_NORMAL, "Назад", () -> {
            modal = M_NONE;
            rebuildWidgets();
        });
    }

    private void drawCodeStatic(GuiGraphics g) {
        List<Program.Line> lines = prog.compile(progCtx);
        int rows = codeRows();
        box(g, ox + 6, oy + 58, pw - 12, rows * 22, C_FIELD, C_LINE);
        if (lines.isEmpty()) {
            txt(g, "Команд пока нет", ox + 14, oy + 66, C_MUTED);
        }
        // Clamped while drawing, since the line count can differ from when codeScroll was last
        // set.
        codeScroll = clamp(codeScroll, 0, codeMax());
        for (int r = 0; r < rows; r++) {
            int idx = codeScroll + r;
            if (idx >= lines.size()) break;
            int y = oy + 58 + r * 22;
            txt(g, String.valueOf(idx + 1), ox + 10, y + 7, C_MUTED);
            // Each command shows at most two wrapped lines. Any text beyond that is not drawn.
            List<String> ws = wrap(lines.get(idx).cmd(), pw - 52, 2);
            for (int i = 0; i < ws.size(); i++) {
                txt(g, ws.get(i), ox + 30, y + 2 + i * 10, C_ACC);
            }
        }
        txt(g, "Так будут выглядеть команды. Менять их нужно блоками.",
                ox + 150, oy + 39, C_MUTED);
    }

    /**
     * Greedy split by pixel width, keeping at most maxLines pieces and dropping the rest. It stops
     * early if not even one character fits, which would otherwise loop forever.
     */
    private List<String> wrap(String text, int width, int maxLines) {
        List<String> out = new ArrayList<>();
        String rest = text;
        while (!rest.isEmpty() && out.size() < maxLines) {
            String part = font.plainSubstrByWidth(rest, width);
            if (part.isEmpty()) break;
            out.add(part);
            rest = rest.substring(part.length());
        }
        return out;
    }

    /**
     * Any modal id not listed, M_ATTR included, builds the attribute editor.
     */
    private void buildModal() {
        switch (modal) {
            case M_PICK -> buildPicker();
            case M_ENCH -> buildEnch();
            case M_LORE -> buildLore();
            case M_PLACE -> buildPlace();
            case M_CODE -> buildCode();
            default -> buildAttr();
        }
    }

    /**
     * Esc closes one level per press: a picker goes back to the modal that opened it and other
     * modals go to the main view, then an open ability program is cancelled, and only then the
     * workspace is saved and the screen closed.
     */
    @Override
    public void onClose() {
        if (modal != M_NONE) {
            modal = modal == M_PICK ? pickBack : M_NONE;
            rebuildWidgets();
        } else if (editAbility != null) {
            closeItemProgram(false);
        } else {
            saveWork();
            super.onClose();
        }
    }

    /**
     * Counts non-blank parts. An empty string counts 0, and "a:1,,b:2" with "," counts 2. sep is a
     * regex, which is why '|' is passed escaped.
     */
    private static int countParts(String s, String sep) {
        int n = 0;
        for (String p : s.split(sep)) if (!p.isBlank()) n++;
        return n;
    }

    /**
     * Returns 0 when the value is not found. An unknown op or slot therefore shows as the first
     * option and one click moves it to the second.
     */
    private static int idxOf(String[] arr, String v) {
        for (int i = 0; i < arr.length; i++) if (arr[i].equals(v)) return i;
        return 0;
    }

    private String modalTitle() {
        return switch (modal) {
            case M_PICK -> pickTitle;
            case M_ENCH -> "Зачарования";
            case M_LORE -> "Описание предмета";
            case M_PLACE -> "Поставить командные блоки";
            case M_CODE -> "Код программы";
            default -> "Атрибуты";
        };
    }

    private void drawModalStatic(GuiGraphics g, int mx, int my) {
        txt(g, "/  " + modalTitle(), ox + 118, oy + 11, C_MUTED);
        switch (modal) {
            case M_PICK -> drawPickerStatic(g, mx, my);
            case M_ENCH -> drawEnchStatic(g);
            case M_LORE -> drawLoreStatic(g);
            case M_PLACE -> drawPlaceStatic(g);
            case M_CODE -> drawCodeStatic(g);
            default -> drawAttrStatic(g);
        }
    }

    /**
     * Picker state. pickAll is the full list and pickShown the filtered one. pickDone receives the
     * chosen value, and pickBack is the modal to return to, M_NONE or M_ATTR here.
     */
    private int modal = M_NONE;
    private String pickTitle = "";
    private List<GameLists.Opt> pickAll = List.of();
    private List<GameLists.Opt> pickShown = List.of();
    private Consumer<String> pickDone = v -> {
    };
    private int pickBack = M_NONE;
    private String pickQuery = "";
    private int pickScroll = 0;

    /**
     * Resets query and scroll on every opening, so an earlier search never hides entries in a new
     * list.
     */
    private void openPicker(String title, List<GameLists.Opt> all, int back, Consumer<String> done) {
        pickTitle = title;
        pickAll = all;
        pickBack = back;
        pickDone = done;
        pickQuery = "";
        pickScroll = 0;
        applyPickFilter();
        modal = M_PICK;
        rebuildWidgets();
    }

    /**
     * Case-insensitive substring match against "label value", so both the display name and the id
     * can be searched. An empty query shows the full list.
     */
    private void applyPickFilter() {
        String q = pickQuery.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            pickShown = pickAll;
            return;
        }
        List<GameLists.Opt> l = new ArrayList<>();
        for (GameLists.Opt o : pickAll) {
            if ((o.label() + " " + o.value()).toLowerCase(Locale.ROOT).contains(q)) l.add(o);
        }
        pickShown = l;
    }

    private int pickRows() {
        return Math.max(1, (ph - 30 - 58) / 22);
    }

    /**
     * Entries fill two columns, so the row count is rounded up. 25 entries make 13 rows, and with
     * 11 visible the maximum scroll is 2.
     */
    private int pickMaxScroll() {
        return Math.max(0, (pickShown.size() + 1) / 2 - pickRows());
    }

    /**
     * Typing updates pickShown without rebuilding, so the search box keeps focus while drawing
     * picks up the new list. Cell buttons compute their entry index at click time from pickScroll,
     * so scrolling needs no rebuild either.
     */
    private void buildPicker() {
        EditBox sb = fld(6, 34, pw - 136, pickTitle + " - поиск", pickQuery, 40, s -> {
            pickQuery = s;
            pickScroll = 0;
            applyPickFilter();
        });
        setFocused(sb);

        btn(pw - 124, 34, 22, 18, ST_NORMAL, "^",
                () -> pickScroll = clamp(pickScroll - 1, 0, pickMaxScroll()));
        btn(pw - 100, 34, 22, 18, ST_NORMAL, "v",
                () -> pickScroll = clamp(pickScroll + 1, 0, pickMaxScroll()));
        btn(pw - 76, 34, 70, 18, ST_NORMAL, "Назад", () -> {
            modal = pickBack;
            rebuildWidgets();
        });

        int cellW = (pw - 12) / 2;
        for (int r = 0; r < pickRows(); r++) {
            for (int c = 0; c < 2; c++) {
                int rr = r, cc = c;
                btn(6 + c * cellW, 58 + r * 22, cellW - 2, 21, ST_HIDDEN, () -> "",
                        () -> false, () -> {
                            int idx = (pickScroll + rr) * 2 + cc;
                            if (idx < 0 || idx >= pickShown.size()) return;
                            String value = pickShown.get(idx).value();
                            // modal is reset before the callback runs, so a callback that changes
                            // modal itself wins over this value.
                            modal = pickBack;
                            pickDone.accept(value);
                            rebuildWidgets();
                        });
            }
        }
    }

    private void drawPickerStatic(GuiGraphics g, int mx, int my) {
        int rows = pickRows();
        int cellW = (pw - 12) / 2;
        box(g, ox + 6, oy + 58, pw - 12, rows * 22, C_FIELD, C_LINE);
        if (pickShown.isEmpty()) {
            txt(g, "Ничего не найдено", ox + 14, oy + 66, C_MUTED);
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < 2; c++) {
                int idx = (pickScroll + r) * 2 + c;
                if (idx >= pickShown.size()) continue;
                GameLists.Opt o = pickShown.get(idx);
                int cx = ox + 6 + c * cellW, cy = oy + 58 + r * 22;
                if (inRect(mx, my, cx, cy, cellW - 2, 21)) {
                    g.fill(cx + 1, cy + 1, cx + cellW - 3, cy + 21, C_BTN_H);
                }
                // Options with an empty icon id get no item icon. The second line falls back to
                // the id without its "minecraft:" prefix when there is no sub text.
                if (!o.icon().isEmpty()) g.renderItem(icon(o.icon()), cx + 3, cy + 3);
                txt(g, clip(o.label(), cellW - 32), cx + 24, cy + 3, C_TEXT);
                txt(g, clip(o.sub() != null ? o.sub() : o.value().replace("minecraft:", ""),
                        cellW - 32), cx + 24, cy + 12, C_MUTED);
            }
        }
        txt(g, "Найдено: " + pickShown.size() + "   (колесо мыши - прокрутка, клик - выбрать)",
                ox + 8, oy + 58 + rows * 22 + 4, C_MUTED);
    }

    /**
     * Parses comma-separated "id:level" pairs. lastIndexOf keeps namespaced ids whole:
     * "minecraft:sharpness:5" gives "sharpness" at level 5. Levels are clamped to 1 to 255, and
     * one that is not a number becomes 1.
     */
    private void openEnch() {
        enchMap.clear();
        for (String part : cur.enchants.split(",")) {
            String t = part.trim();
            int i = t.lastIndexOf(':');
            if (t.isEmpty() || i <= 0) continue;
            String id = t.substring(0, i).trim();
            if (id.startsWith("minecraft:")) id = id.substring(10);
            enchMap.put(id, clamp(parseInt(t.substring(i + 1).trim(), 1), 1, 255));
        }
        enchScroll = 0;
        modal = M_ENCH;
        rebuildWidgets();
    }

    /**
     * Writes entries in insertion order, since the map is a LinkedHashMap, skipping levels of 0 or
     * less. An empty map gives an empty string.
     */
    private void syncEnch() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : enchMap.entrySet()) {
            if (e.getValue() <= 0) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        cur.enchants = sb.toString();
    }

    private int enchScroll = 0;
    private final Map<String, Integer> enchMap = new LinkedHashMap<>();

    /**
     * The enchantment rows use the same height as the picker, so pickRows decides how many fit.
     */
    private int enchMaxScroll() {
        return Math.max(0, GameLists.ENCHANTS.length - pickRows());
    }

    /**
     * Levels are clamped to 0 to 10, and reaching 0 removes the entry. An imported level above 10
     * drops to 10 on the first click: 20+1 is clamped to 10.
     */
    private void bumpEnch(GameLists.Ench en, int d) {
        int lv = clamp(enchMap.getOrDefault(en.id(), 0) + d, 0, 10);
        if (lv == 0) enchMap.remove(en.id());
        else enchMap.put(en.id(), lv);
        syncEnch();
    }

    /**
     * The rows only carry -/+ buttons. Names and levels are drawn by drawEnchStatic from enchMap,
     * which is why the level buttons need no rebuild.
     */
    private void buildEnch() {
        btn(6, 34, 100, 18, ST_DANGER, "Сбросить все", () -> {
            enchMap.clear();
            syncEnch();
        });
        btn(pw - 124, 34, 22, 18, ST_NORMAL, "^", () -> {
            enchScroll = clamp(enchScroll - 1, 0, enchMaxScroll());
            rebuildWidgets();
        });
        btn(pw - 100, 34, 22, 18, ST_NORMAL, "v", () -> {
            enchScroll = clamp(enchScroll + 1, 0, enchMaxScroll());
            rebuildWidgets();
        });
        btn(pw - 76, 34, 70, 18, ST_ACCENT, "Готово", () -> {
            syncEnch();
            modal = M_NONE;
            rebuildWidgets();
        });
        enchScroll = clamp(enchScroll, 0, enchMaxScroll());
        for (int r = 0; r < pickRows(); r++) {
            int idx = enchScroll + r;
            if (idx >= GameLists.ENCHANTS.length) break;
            GameLists.Ench en = GameLists.ENCHANTS[idx];
            int y = 58 + r * 22;
            btn(pw - 112, y + 2, 22, 18, ST_NORMAL, "-", () -> bumpEnch(en, -1));
            btn(pw - 60, y + 2, 22, 18, ST_NORMAL, "+", () -> bumpEnch(en, 1));
        }
    }

    private void drawEnchStatic(GuiGraphics g) {
        int rows = pickRows();
        box(g, ox + 6, oy + 58, pw - 12, rows * 22, C_FIELD, C_LINE);
        txt(g, "Кнопки - и + меняют уровень", ox + 112, oy + 39, C_MUTED);
        for (int r = 0; r < rows; r++) {
            int idx = enchScroll + r;
            if (idx >= GameLists.ENCHANTS.length) break;
            GameLists.Ench en = GameLists.ENCHANTS[idx];
            int y = oy + 58 + r * 22;
            int lv = enchMap.getOrDefault(en.id(), 0);
            if (lv > 0) g.fill(ox + 7, y + 1, ox + 9, y + 21, C_ACC);
            txt(g, en.name(), ox + 14, y + 3, lv > 0 ? C_TEXT : 0xFFC9CFDF);
            txt(g, "в игре обычно до " + en.max(), ox + 14, y + 12, C_MUTED);
            ctxt(g, lv == 0 ? "-" : String.valueOf(lv), ox + pw - 75, y + 7, lv > 0 ? C_ACC : C_MUTED);
        }
        txt(g, "Уровень можно ставить выше обычного (до 10).", ox + 8, oy + 58 + rows * 22 + 4, C_MUTED);
    }

    /**
     * True for one of the three operation ids, ignoring surrounding spaces.
     */
    private static boolean isOp(String s) {
        return s != null && List.of(OP_IDS).contains(s.trim());
    }

    /**
     * Parses ';'-separated "attribute:amount:op[:slot]" entries. A missing slot means "any".
     * "attack_damage:5:add_value:mainhand" gives opIdx 2 and slot mainhand. Entries without an op
     * token, or with nothing before the amount (opIdx below 2), are skipped. Everything before the
     * amount is joined back with ':' so a namespaced id stays whole.
     */
    private void openAttr() {
        attrRows.clear();
        for (String part : cur.attributes.split(";")) {
            String t = part.trim();
            if (t.isEmpty()) continue;
            String[] tok = t.split(":");
            int opIdx;
            String slot;
            if (isOp(tok[tok.length - 1])) {
                opIdx = tok.length - 1;
                slot = "any";
            } else if (tok.length >= 2 && isOp(tok[tok.length - 2])) {
                opIdx = tok.length - 2;
                slot = tok[tok.length - 1].trim();
            } else continue;
            if (opIdx < 2) continue;
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < opIdx - 1; i++) {
                if (i > 0) id.append(':');
                id.append(tok[i].trim());
            }
            String a = id.toString();
            if (a.startsWith("minecraft:")) a = a.substring(10);
            attrRows.add(new String[]{a, tok[opIdx - 1].trim(), tok[opIdx].trim(), slot});
        }
        modal = M_ATTR;
        rebuildWidgets();
    }

    /**
     * Rows with a blank attribute id are left out of the stored string.
     */
    private void syncAttr() {
        List<String> parts = new ArrayList<>();
        for (String[] r : attrRows) {
            if (r[0].isBlank()) continue;
            parts.add(r[0] + ":" + r[1].trim() + ":" + r[2] + ":" + r[3]);
        }
        cur.attributes = String.join(";", parts);
    }

    /**
     * Each row is {attribute, amount, op, slot}. Row widgets write into the array in place and
     * call syncAttr.
     */
    private final List<String[]> attrRows = new ArrayList<>();

    private void buildAttr() {
        GameLists.attributes();
        btn(6, 34, 110, 18, ST_ACCENT, "+ Атрибут", () -> {
            // At most six rows. drawAttrStatic places its footer hint below room for exactly six.
            if (attrRows.size() >= 6) {
                setStatus("Не больше 6 атрибутов", true);
                return;
            }
            attrRows.add(new String[]{"attack_damage", "5", "add_value", "mainhand"});
            syncAttr();
            rebuildWidgets();
        });
        btn(pw - 76, 34, 70, 18, ST_ACCENT, "Готово", () -> {
            syncAttr();
            modal = M_NONE;
            rebuildWidgets();
        });

        // The slot button takes the width right of x=320, but never less than 60 pixels.
        int slotW = Math.max(60, pw - 352);
        for (int i = 0; i < attrRows.size(); i++) {
            String[] row = attrRows.get(i);
            int y = 62 + i * 24;
            btn(6, y, 150, 20, ST_NORMAL, () -> GameLists.nameOf(row[0]), () -> false,
                    () -> openPicker("Выбор атрибута", GameLists.attributes(), M_ATTR, v -> {
                        row[0] = v;
                        syncAttr();
                    }));
            fld(160, y + 1, 56, "число", row[1], 10, s -> {
                row[1] = s;
                syncAttr();
            });
            btn(220, y + 1, 96, 18, ST_NORMAL, () -> OP_NAMES[idxOf(OP_IDS, row[2])], () -> false,
                    () -> {
                        row[2] = OP_IDS[(idxOf(OP_IDS, row[2]) + 1) % OP_IDS.length];
                        syncAttr();
                    });
            btn(320, y + 1, slotW, 18, ST_NORMAL, () -> SLOT_NAMES[idxOf(SLOT_IDS, row[3])], () -> false,
                    () -> {
                        row[3] = SLOT_IDS[(idxOf(SLOT_IDS, row[3]) + 1) % SLOT_IDS.length];
                        syncAttr();
                    });
            btn(pw - 28, y + 1, 22, 18, ST_DANGER, "x", () -> {
                // The captured array is removed by identity, since arrays compare by reference.
                // Equal-looking rows do not get mixed up.
                attrRows.remove(row);
                syncAttr();
                rebuildWidgets();
            });
        }
    }

    private void drawAttrStatic(GuiGraphics g) {
        txt(g, "Что менять у предмета", ox + 122, oy + 39, C_MUTED);
        txt(g, "Атрибут", ox + 8, oy + 53, C_MUTED);
        txt(g, "Значение", ox + 162, oy + 53, C_MUTED);
        txt(g, "Как", ox + 222, oy + 53, C_MUTED);
        txt(g, "Где", ox + 322, oy + 53, C_MUTED);
        if (attrRows.isEmpty()) {
            txt(g, "Пока пусто. Нажмите «+ Атрибут», например:", ox + 8, oy + 70, C_TEXT);
            txt(g, "Урон атаки, прибавить 6, в основной руке.", ox + 8, oy + 84, C_MUTED);
        }
        txt(g, clip("Умножить: 0.5 = на 50% больше. Где: в каком слоте предмет работает.",
                pw - 16), ox + 8, oy + 62 + 6 * 24 + 2, C_MUTED);
    }

    /**
     * Wheel up, a positive scrollY, moves lists up by one row. The picker and code views redraw
     * from the scroll value alone. The enchantment, script, palette and library lists rebuild
     * because their buttons are bound to specific rows.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int dir = scrollY > 0 ? -1 : scrollY < 0 ? 1 : 0;
        if (dir == 0) return false;
        if (modal == M_PICK) {
            pickScroll = clamp(pickScroll + dir, 0, pickMaxScroll());
            return true;
        }
        if (modal == M_ENCH) {
            enchScroll = clamp(enchScroll + dir, 0, enchMaxScroll());
            rebuildWidgets();
            return true;
        }
        if (modal == M_CODE) {
            codeScroll = clamp(codeScroll + dir, 0, codeMax());
            return true;
        }
        if (modal != M_NONE) return false;
        if (tab == 0) {
            if (inRect(mouseX, mouseY, ox + spX, oy + 56, spW, rowsVisible() * ROW_H)) {
                scriptScroll = clamp(scriptScroll + dir, 0, scriptMax());
                rebuildWidgets();
                return true;
            }
            // The palette scrolls only while it is showing. In inspector mode that area holds
            // parameter controls.
            if (!inspect && inRect(mouseX, mouseY, ox + 6, oy + 82, lw, palRows() * 20)) {
                palScroll = clamp(palScroll + dir, 0, palMax());
                rebuildWidgets();
                return true;
            }
        } else if (inRect(mouseX, mouseY, ox + 6, oy + 58, libW, listRows() * 22)) {
            listScroll = clamp(listScroll + dir, 0, maxListScroll());
            rebuildWidgets();
            return true;
        }
        return false;
    }

    /**
     * Half-open on the right and bottom edges, so neighbouring rows never both count as hovered.
     */
    private static boolean inRect(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Draws the border as two overlapping rectangles that leave the four corner pixels unfilled,
     * then fills the inside inset by one pixel.
     */
    private static void box(GuiGraphics g, int x, int y, int w, int h, int fill, int border) {
        g.fill(x + 1, y, x + w - 1, y + h, border);
        g.fill(x, y + 1, x + w, y + h - 1, border);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    private void txt(GuiGraphics g, String s, int x, int y, int color) {
        g.drawString(font, s, x, y, color, false);
    }

    private void ctxt(GuiGraphics g, String s, int cx, int y, int color) {
        g.drawString(font, s, cx - font.width(s) / 2, y, color, false);
    }

    /**
     * Hover is shown only on active buttons, and labels are clipped to the width minus 6. Each
     * style branch chooses its own fill, border and text colours.
     */
    private void drawBtn(GuiGraphics g, Btn b, int mx, int my) {
        if (b.style() == ST_HIDDEN) return;
        boolean act = b.real().active;
        boolean hov = act && inRect(mx, my, b.x(), b.y(), b.w(), b.h());
        boolean sel = b.selected().get();
        String label = clip(b.label().get(), b.w() - 6);
        int ty = b.y() + (b.h() - 8) / 2;

        switch (b.style()) {
            case ST_ACCENT -> {
                int c = act ? (hov ? C_ACC_H : C_ACC) : C_DIS;
                box(g, b.x(), b.y(), b.w(), b.h(), c, c);
                ctxt(g, label, b.x() + b.w() / 2, ty, act ? 0xFF05201C : C_MUTED);
            }
            case ST_DANGER -> {
                int c = act ? (hov ? C_DANGER_H : C_DANGER) : C_DIS;
                box(g, b.x(), b.y(), b.w(), b.h(), c, c);
                ctxt(g, label, b.x() + b.w() / 2, ty, act ? C_TEXT : C_MUTED);
            }
            case ST_TAB -> {
                // A selected tab uses the card colour with a line border and an accent underline.
                // Tabs with an icon draw it at the left and left-align their text.
                int c = sel ? C_CARD : (hov ? C_BTN_H : C_HEAD);
                box(g, b.x(), b.y(), b.w(), b.h(), c, sel ? C_LINE : c);
                if (sel) g.fill(b.x() + 2, b.y() + b.h() - 2, b.x() + b.w() - 2, b.y() + b.h(), C_ACC);
                int color = sel ? C_TEXT : C_MUTED;
                if (!b.icon().isEmpty()) {
                    g.renderItem(icon(b.icon()), b.x() + 4, b.y() + (b.h() - 16) / 2);
                    String l2 = clip(b.label().get(), b.w() - 26);
                    txt(g, l2, b.x() + 24, b.y() + (b.h() - 8) / 2, color);
                } else {
                    ctxt(g, label, b.x() + b.w() / 2, ty - 1, color);
                }
            }
            case ST_TOGGLE -> {
                int c = hov ? C_BTN_H : C_BTN;
                box(g, b.x(), b.y(), b.w(), b.h(), c, c);
                txt(g, clip(b.label().get(), b.w() - 34), b.x() + 6, ty,
                        sel ? C_TEXT : 0xFFC9CFDF);
                // A 22x12 switch track at the right edge. The knob sits left when off and right
                // when selected.
                int sw = 22, sh = 12;
                int sx = b.x() + b.w() - sw - 6;
                int sy = b.y() + (b.h() - sh) / 2;
                int bg = sel ? C_ACC : 0xFF3A4259;
                box(g, sx, sy, sw, sh, bg, bg);
                int kx = sel ? sx + sw - sh + 1 : sx + 1;
                g.fill(kx, sy + 1, kx + sh - 2, sy + sh - 1, 0xFFFFFFFF);
            }
            default -> {
                int c = !act ? C_DIS : hov ? C_BTN_H : C_BTN;
                box(g, b.x(), b.y(), b.w(), b.h(), c, sel ? C_ACC : c);
                ctxt(g, label, b.x() + b.w() / 2, ty, act ? (sel ? C_TEXT : 0xFFC9CFDF) : C_MUTED);
            }
        }
    }

    /**
     * super.render is not called, so the base class draws none of the registered widgets.
     * EditBoxes are rendered explicitly and buttons through drawBtn. Layers go from back to front:
     * dimmed world, panel, header, static content, field frames, fields, buttons, footer.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        g.fill(0, 0, width, height, 0xAA000000);
        g.fill(ox - 2, oy - 2, ox + pw + 2, oy + ph + 2, 0x55000000);
        box(g, ox, oy, pw, ph, C_PANEL, C_LINE);

        g.fill(ox + 1, oy + 1, ox + pw - 1, oy + 29, C_HEAD);
        g.fill(ox + 1, oy + 29, ox + pw - 1, oy + 30, C_LINE);
        g.fill(ox + 1, oy + 29, ox + 64, oy + 30, C_ACC);
        g.fill(ox + 8, oy + 8, ox + 20, oy + 20, C_ACC);
        g.fill(ox + 11, oy + 11, ox + 17, oy + 17, C_HEAD);
        g.drawString(font, "Command Studio", ox + 26, oy + 10, C_TEXT, true);
        // While an ability program is open, the header names the ability number and the item,
        // falling back to the key when the name is blank.
        if (editAbility != null && modal == M_NONE) {
            String nm = cur.name.isBlank() ? cur.id : cur.name;
            txt(g, clip("Программа функции " + (selAbility + 1) + " - " + nm, pw - 150),
                    ox + 118, oy + 11, C_ACC);
        }

        if (modal != M_NONE) drawModalStatic(g, mouseX, mouseY);
        else if (tab == 0) drawProgramStatic(g, mouseX, mouseY);
        else drawItemsStatic(g, mouseX, mouseY);

        for (Fld f : flds) {
            boolean focus = f.box().isFocused();
            box(g, f.x(), f.y(), f.w(), f.h(), C_FIELD, focus ? C_ACC : C_LINE);
        }
        for (Fld f : flds) f.box().render(g, mouseX, mouseY, delta);
        for (Btn b : btns) drawBtn(g, b, mouseX, mouseY);

        g.fill(ox + 1, oy + ph - 26, ox + pw - 1, oy + ph - 25, C_LINE);
        if (!status.isEmpty()) {
            // The status is clipped shorter where the bottom right holds buttons or the block
            // count: 270 pixels less on the placement view, 200 on the program tab, 100 elsewhere.
            txt(g, clip(status, pw - (modal == M_PLACE ? 270 : modal == M_NONE && tab == 0 ? 200 : 100)),
                    ox + 8, oy + ph - 17, statusError ? C_ERR : C_OK);
        } else {
            txt(g, "G — открыть окно, Esc — закрыть", ox + 8, oy + ph - 17, C_MUTED);
        }
    }

    private void rowLabel(GuiGraphics g, String text, int rowY) {
        txt(g, clip(text, LBL - 6), ox + edX + 2, oy + rowY + 5, C_MUTED);
    }

    /**
     * Swatch width uses the same formula as the buttons in buildBasic and buildLook. The underline
     * marks a swatch whose hex matches, ignoring case, or, only for the named-colour palette,
     * whose colour name matches.
     */
    private void drawSwatches(GuiGraphics g, int rx, int ry, int cw, int[] rgb, String selectedHex) {
        int sw = Math.max(8, cw / 16);
        for (int i = 0; i < 16; i++) {
            int x0 = ox + rx + i * sw, y0 = oy + ry;
            g.fill(x0, y0, x0 + sw - 1, y0 + 15, 0xFF000000 | rgb[i]);
            String hex = String.format(Locale.ROOT, "#%06X", rgb[i]);
            if (hex.equalsIgnoreCase(selectedHex) || (rgb == COLOR_RGB && COLOR_NAMES[i].equals(selectedHex))) {
                g.fill(x0, y0 + 16, x0 + sw - 1, y0 + 18, C_ACC);
            }
        }
    }

    /**
     * Library rows with icon, name (or key) and a sub-line showing the ability count or the key.
     * Then the editor card and the sub-tab's labels. With the wide layout the preview card is
     * drawn in its own column.
     */
    private void drawItemsStatic(GuiGraphics g, int mx, int my) {
        int rows = listRows();
        box(g, ox + 6, oy + 58, libW, rows * 22, C_FIELD, C_LINE);
        if (library.isEmpty()) {
            txt(g, "Пока пусто.", ox + 12, oy + 66, C_MUTED);
            txt(g, "«+ Новый» или", ox + 12, oy + 78, C_MUTED);
            txt(g, "«Шаблон» - и", ox + 12, oy + 90, C_MUTED);
            txt(g, "сохраните.", ox + 12, oy + 102, C_MUTED);
        }
        for (int r = 0; r < rows; r++) {
            int idx = listScroll + r;
            if (idx >= library.size()) break;
            ItemDef d = library.get(idx);
            int ry = oy + 58 + r * 22;
            boolean sel = idx == selected;
            boolean hov = inRect(mx, my, ox + 6, ry, libW, 22);
            if (sel) {
                g.fill(ox + 7, ry + 1, ox + 5 + libW, ry + 21, 0xFF22304A);
                g.fill(ox + 7, ry + 1, ox + 9, ry + 21, C_ACC);
            } else if (hov) {
                g.fill(ox + 7, ry + 1, ox + 5 + libW, ry + 21, C_BTN);
            }
            g.renderItem(icon(d.item), ox + 12, ry + 3);
            String nm = d.name.isBlank() ? d.id : d.name;
            txt(g, clip(nm, libW - 34), ox + 32, ry + 3, sel ? C_TEXT : 0xFFC9CFDF);
            String sub = d.abilities.isEmpty() ? d.id : d.abilities.size() + " функц.";
            txt(g, clip(sub, libW - 34), ox + 32, ry + 12, C_MUTED);
        }
        box(g, ox + edX - 4, oy + 56, edW + 8, ph - 56 - 52, C_CARD, C_LINE);

        switch (subTab) {
            case 0 -> {
                rowLabel(g, "Предмет", 58);
                rowLabel(g, "Название", 80);
                rowLabel(g, "Цвет", 102);
                rowLabel(g, "Свой цвет", 124);
                rowLabel(g, "Описание", 148);
                rowLabel(g, "Ключ (авто)", 172);
                drawSwatches(g, edX + LBL, 102, edW - LBL, COLOR_RGB, cur.nameColor.trim());
            }
            case 1 -> {
                rowLabel(g, "Зачарования", 58);
                rowLabel(g, "Атрибуты", 80);
                rowLabel(g, "Прочность", 102);
                rowLabel(g, "Макс. стак", 124);
                rowLabel(g, "Вид", 146);
                rowLabel(g, "Защита", 168);
                rowLabel(g, "Подсказка", 190);
                int hx = ox + edX + LBL + 116;
                txt(g, "0 = как у предмета", hx, oy + 107, C_MUTED);
                txt(g, "0 = как у предмета", hx, oy + 129, C_MUTED);
            }
            case 2 -> {
                rowLabel(g, "Еда", 58);
                rowLabel(g, "Сытость", 80);
                rowLabel(g, "Насыщение", 102);
                rowLabel(g, "Время, с", 124);
                rowLabel(g, "Условия", 146);
                int hx = ox + edX + LBL + 116;
                txt(g, "1 = полкуска еды", hx, oy + 85, C_MUTED);
                txt(g, "сколько держит сытость", hx, oy + 107, C_MUTED);
                txt(g, "сколько длится поедание", hx, oy + 129, C_MUTED);
                txt(g, clip("Эффекты при еде: добавьте функцию «Правый клик».", edW - 8),
                        ox + edX + 2, oy + 176, C_MUTED);
            }
            case 3 -> {
                txt(g, clip("В 1.21.1 нет планера, слота надевания и item_model.", edW - 8),
                        ox + edX + 2, oy + 62, C_MUTED);
                rowLabel(g, "Цвет брони", 104);
                rowLabel(g, "Свой цвет", 126);
                rowLabel(g, "Model data", 174);
                drawSwatches(g, edX + LBL, 104, edW - LBL, DYE_RGB, cur.dyeColor.trim());
            }
            case 4 -> drawAbilitiesStatic(g);
            // Sub-tab 5 exists only in the narrow layout and shows the preview card inside the
            // editor area.
            default -> drawCard(g, ox + edX, oy + 60, edW, ph - 60 - 56);
        }

        if (wide) drawCard(g, ox + pvX, oy + 34, pvW, ph - 34 - 30);
    }

    /**
     * With no abilities, a short how-to. Otherwise the label for the seconds field and the
     * compiled preview cached by buildAbilities, cut off with "..." when it reaches the bottom
     * area.
     */
    private void drawAbilitiesStatic(GuiGraphics g) {
        int lw2 = 104, ax = ox + edX + lw2 + 6, aw = edW - lw2 - 6;
        if (cur.abilities.isEmpty()) {
            txt(g, "У предмета нет функций.", ax, oy + 64, C_TEXT);
            txt(g, "Функция = «когда» + «что делать».", ax, oy + 80, C_MUTED);
            txt(g, "Нажмите «+ Функция», выберите", ax, oy + 96, C_MUTED);
            txt(g, "момент, затем соберите программу", ax, oy + 108, C_MUTED);
            txt(g, "из блоков - без кода.", ax, oy + 120, C_MUTED);
            return;
        }
        Ability a = cur.abilities.get(clamp(selAbility, 0, cur.abilities.size() - 1));
        txt(g, Ability.isPeriodic(a.trigger) ? "Интервал, с" : "Пауза, с", ax, oy + 85, C_MUTED);
        txt(g, abilSummary, ax, oy + 132, C_TEXT);
        int y = oy + 146, maxY = oy + ph - 56;
        for (String c : abilPreview) {
            if (y + 9 > maxY) {
                txt(g, "...", ax, y, C_MUTED);
                break;
            }
            txt(g, clip(c, aw), ax, y, C_ACC);
            y += 10;
        }
    }

    /**
     * The op token chosen is the last one found, and the amount is the token before it.
     * Multiplying ops show as a percentage: 0.5 gives round(500)/10 = 50, so "+50%". add_value 6
     * gives "+6". Non-negative amounts get a '+' sign.
     */
    private List<String> attrLines() {
        GameLists.attributes();
        List<String> out = new ArrayList<>();
        for (String part : cur.attributes.split(";")) {
            String[] tok = part.trim().split(":");
            int opIdx = -1;
            for (int i = 0; i < tok.length; i++) if (List.of(OP_IDS).contains(tok[i].trim())) opIdx = i;
            if (opIdx < 2) continue;
            String attr = String.join(":", Arrays.copyOfRange(tok, 0, opIdx - 1)).trim().replace("minecraft:", "");
            double v = parseDouble(tok[opIdx - 1], 0);
            boolean mult = !"add_value".equals(tok[opIdx].trim());
            String num = mult ? trimNum(Math.round(v * 1000.0) / 10.0) + "%" : trimNum(v);
            out.add((v >= 0 ? "+" : "") + num + " " + GameLists.nameOf(attr));
        }
        return out;
    }

    /**
     * A tooltip-style preview. `put` writes one clipped line and moves the cursor held in the
     * one-element array, silently dropping lines that would cross the bottom. Bold is imitated by
     * drawing the name a second time one pixel to the right.
     */
    private void drawCard(GuiGraphics g, int x, int y, int w, int h) {
        box(g, x, y, w, h, 0xF0100010, 0xFF3A1A6E);
        g.renderItem(icon(cur.item), x + 6, y + 6);
        String cnt = "x" + cur.count;
        txt(g, cnt, x + w - 6 - font.width(cnt), y + 10, C_MUTED);

        int tw = w - 12, bottom = y + h - 16;
        int[] ty = {y + 28};
        BiConsumer<String, Integer> put = (text, color) -> {
            if (ty[0] > bottom - 8) return;
            txt(g, clip(text, tw), x + 6, ty[0], color);
            ty[0] += 10;
        };

        boolean noName = cur.name.isBlank();
        String nm = noName ? GameLists.nameOf(cur.item) : cur.name;
        int rarityColor = RARITY_RGB[rarityIndex()];
        // Without a custom name, the item's own name is shown in the rarity colour. A custom name
        // uses the parsed name colour, or the rarity colour if that does not parse.
        int nameColor = noName ? rarityColor : parseColor(cur.nameColor, rarityColor);
        String shownName = clip(nm, tw);
        txt(g, shownName, x + 6, ty[0], nameColor);
        if (cur.nameBold) txt(g, shownName, x + 7, ty[0], nameColor);
        ty[0] += 12;

        // hideTips 2 replaces every detail line with one note. At 1, lore and properties stay but
        // enchantment and attribute lines are hidden.
        if (cur.hideTips == 2) {
            put.accept("(подсказка скрыта)", C_MUTED);
        } else {
            for (String part : cur.lore.split("\\|")) {
                if (!part.isBlank()) put.accept(part.trim(), 0xFFAAAAAA);
            }
            if (cur.hideTips == 0) {
                for (String part : cur.enchants.split(",")) {
                    String t = part.trim();
                    int c = t.lastIndexOf(':');
                    if (t.isEmpty() || c <= 0) continue;
                    String id = t.substring(0, c).replace("minecraft:", "");
                    String ru = id;
                    for (GameLists.Ench en : GameLists.ENCHANTS) {
                        if (en.id().equals(id)) ru = en.name();
                    }
                    // The enchantment name comes from GameLists.ENCHANTS when the id is known,
                    // otherwise the raw id is shown with its level.
                    put.accept(ru + " " + t.substring(c + 1), 0xFFAAAAAA);
                }
                for (String line : attrLines()) put.accept(line, 0xFF5555FF);
            }
            if (cur.food) put.accept("Еда: +" + cur.foodNutrition
                    + (cur.foodAlways ? " (всегда)" : ""), 0xFFFFAA55);
            // Durability is previewed as a full item, current equal to maximum.
            if (cur.durability > 0) put.accept("Прочность: " + cur.durability + " / " + cur.durability, 0xFFAAAAAA);
            int eq = idxOf(EQUIP_IDS, cur.equipSlot);
            if (cur.glider) put.accept("Планер", 0xFF55FFFF);
            if (eq > 0) put.accept("Надевается: " + EQUIP_NAMES[eq], 0xFFAAAAAA);
            if (cur.fireproof) put.accept("Не горит", 0xFFFF8855);
            if (cur.unbreakable) put.accept("Неразрушимый", 0xFF5555FF);
            if (cur.glint) put.accept("Блеск зачарования", 0xFFAAAAAA);
        }
        // Ability triggers are listed even when the tooltip is hidden.
        for (Ability a : cur.abilities) put.accept("» " + triggerName(a.trigger), 0xFFFFAA00);

        // The raw item id is always drawn at the bottom, outside the `put` cursor.
        txt(g, clip(cur.item, tw), x + 6, y + h - 12, 0xFF555566);
    }

}
