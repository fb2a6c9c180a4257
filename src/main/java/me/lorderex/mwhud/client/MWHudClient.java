/*
 * Draws a client-side HUD from key=value text received over a custom payload channel: each key in
 * ALL_KEYS gets one box with a configurable shape, colors, position and hidden flag.
 * onInitializeClient must run first. It loads MWHudConfig into the per-key color and shape fields,
 * registers key bindings and payload types, and hooks a tick handler. On each tick handleKeys runs
 * first. Then whichever of the mutually exclusive drag, edit and hide modes is active polls GLFW
 * mouse state to move, restyle or hide boxes, saving changes through MWHudConfig and
 * HudPositionManager. renderAllBoxes applies the HUD scale and draws each box through renderShape,
 * renderInner and renderSplit, then draws the mode overlay.
 */
package me.lorderex.mwhud.client;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class MWHudClient implements ClientModInitializer {

    static final class_2960 MWHUD_CHANNEL =
            class_2960.method_60655("mwhud", "data");
    /**
     * Identifier wrapped by HelloPayload.ID; the client sends its empty hello on it when joining a
     * server.
     */
    static final class_2960 MWHUD_HELLO_CHANNEL =
            class_2960.method_60655("mwhud", "hello");

    /**
     * Indexed in step with HUD_SCALE_MULTIPLIERS. The config stores an index from 0 to 4, so both
     * arrays must keep the same length and order.
     */
    private static final String[] HUD_SCALE_NAMES =
            {"Tiny", "Small", "Normal", "Large", "Huge"};
    static final float[] HUD_SCALE_MULTIPLIERS =
            {0.70f, 0.85f, 1.00f, 1.20f, 1.40f};

    /**
     * Locale.US symbols fix the grouping comma and the decimal point whatever the JVM default
     * locale is, so 1234.5 always prints as 1,234.50.
     */
    private static final DecimalFormat FMT_MONEY = new DecimalFormat("#,##0.00",
            DecimalFormatSymbols.getInstance(Locale.US));
    private static final DecimalFormat FMT_BLOCKS = new DecimalFormat("#,##0",
            DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Order matters in three places. Boxes are drawn in this order, so later ones land on top. Hit
     * tests take the first matching key. draggingBox stores a 1-based index into this array.
     */
    static final String[] ALL_KEYS = {
            "money", "mobcoins", "fly", "blocks", "pvp", "envoy", "key4all",
            "partykey", "ping", "online", "servertitle"
    };

    private static final String PVP_KEY = "pvp";
    private static final String SERVERTITLE_KEY = "servertitle";

    /**
     * fmtValue reformats these keys' values as money, times or block counts; every other key is
     * shown as stripped text.
     */
    private static final Set<String> MONEY_KEYS =
            new HashSet<>(Arrays.asList("money", "mobcoins"));
    private static final Set<String> TIME_KEYS =
            new HashSet<>(Arrays.asList("fly", "key4all", "envoy"));
    private static final Set<String> BLOCK_KEYS =
            new HashSet<>(Collections.singletonList("blocks"));

    static final String[] BUILT_IN_PRESET_NAMES =
            { "Mugiwara", "Top-Left", "Top-Right" };
    /**
     * Insertion-ordered, so COLOR_KEYS follows the order below, and so do the click cycles in
     * cycleValueColor and cycleLabelColor. Every value has a full alpha byte in the top position.
     */
    static final Map<String, Integer> COLOR_PALETTE = new LinkedHashMap<>();
    static {
        COLOR_PALETTE.put("White",      0xFFFFFFFF);
        COLOR_PALETTE.put("LightGrey",  0xFFCCCCCC);
        COLOR_PALETTE.put("Grey",       0xFF888888);
        COLOR_PALETTE.put("Black",      0xFF000000);
        COLOR_PALETTE.put("Green",      0xFF55FF55);
        COLOR_PALETTE.put("DarkGreen",  0xFF007700);
        COLOR_PALETTE.put("Gold",       0xFFFFAA00);
        COLOR_PALETTE.put("Yellow",     0xFFFFFF55);
        COLOR_PALETTE.put("Cyan",       0xFF55FFFF);
        COLOR_PALETTE.put("Blue",       0xFF5555FF);
        COLOR_PALETTE.put("LightBlue",  0xFF5599FF);
        COLOR_PALETTE.put("Purple",     0xFFFF55FF);
        COLOR_PALETTE.put("Red",        0xFFFF5555);
        COLOR_PALETTE.put("Orange",     0xFFFF8C00);
        COLOR_PALETTE.put("Pink",       0xFFFF69B4);
    }
    /**
     * Palette names copied once, after the static block above has filled the map.
     */
    static final String[] COLOR_KEYS = COLOR_PALETTE.keySet().toArray(new String[0]);

    /**
     * Maps the character that follows a § code to a palette name, and both '7' and '8' give Grey.
     * Callers lowercase the character first, so 'A' and 'a' look up the same entry.
     */
    private static final Map<Character, String> CODE_TO_COLOR = new HashMap<>();
    static {
        CODE_TO_COLOR.put('0',"Black"); CODE_TO_COLOR.put('1',"Blue");
        CODE_TO_COLOR.put('2',"DarkGreen"); CODE_TO_COLOR.put('3',"Cyan");
        CODE_TO_COLOR.put('4',"Red"); CODE_TO_COLOR.put('5',"Purple");
        CODE_TO_COLOR.put('6',"Gold"); CODE_TO_COLOR.put('7',"Grey");
        CODE_TO_COLOR.put('8',"Grey"); CODE_TO_COLOR.put('9',"LightBlue");
        CODE_TO_COLOR.put('a',"Green"); CODE_TO_COLOR.put('b',"Cyan");
        CODE_TO_COLOR.put('c',"Red"); CODE_TO_COLOR.put('d',"Pink");
        CODE_TO_COLOR.put('e',"Yellow"); CODE_TO_COLOR.put('f',"White");
    }

    // ── Shapes ────────────────────────────────────────────────────────────
    // 0-7  : plain shapes
    // 8-15 : split label/value
    // 12-15: ghost split (no value background)
    // even  index = value on left  (VALUE▸LABEL)
    // odd   index = value on right (LABEL▸VALUE)
    // 10-11,14-15 = pill split
    static final String[] SHAPE_NAMES = {
            "Plain box", "Pill", "Left accent bar", "Text only", "Bottom line",
            "Corner brackets", "Tag / flag", "Outline text",
            "Split value\u25B8label",       "Split label\u25B8value",
            "Pill split value\u25B8label",  "Pill split label\u25B8value",
            "Split ghost value\u25B8label", "Split ghost label\u25B8value",
            "Pill ghost value\u25B8label",  "Pill ghost label\u25B8value",
    };
    /**
     * cycleShape wraps modulo this count, which is 16 with the names above.
     */
    private static final int SHAPE_COUNT = SHAPE_NAMES.length;
    /**
     * These four tests rely on the index layout in the comment above, so renumbering SHAPE_NAMES
     * means updating all of them.
     */
    static boolean isSplitShape(int s)  { return s >= 8 && s <= 15; }
    static boolean isGhostSplit(int s)  { return s >= 12 && s <= 15; }
    static boolean isPillSplit(int s)   { return s == 10 || s == 11 || s == 14 || s == 15; }
    static boolean isValueLeft(int s)   { return s == 8 || s == 10 || s == 12 || s == 14; }

    /**
     * rawData keeps each received value with its § codes, and hudData holds the same value after
     * stripCC. The payload receiver fills both maps together.
     */
    static final Map<String, String> rawData  = new HashMap<>();
    static final Map<String, String> hudData  = new HashMap<>();

    /**
     * Palette names per key, loaded in onInitializeClient and changed through setVC and setLC. pvp
     * and servertitle have none: pvp takes its colors from pvpDisplay, and the title is drawn
     * white.
     */
    static String moneyVC, moneyLC, mobcoinsVC, mobcoinsLC;
    static String flyVC,   flyLC,   blocksVC,   blocksLC;
    static String envoyVC, envoyLC, key4allVC,  key4allLC;
    static String partykeyVC, partykeyLC;
    static String pingVC,  pingLC,   onlineVC,  onlineLC;

    /**
     * Shape index per key, from 0 to 15 (see SHAPE_NAMES), read and written through getShape and
     * setShape.
     */
    static int moneyShape, mobcoinsShape, flyShape, blocksShape;
    static int pvpShape, envoyShape, key4allShape, partykeyShape;
    static int pingShape, onlineShape, servertitleShape;

    /**
     * Per-key hidden flags copied from MWHudConfig; a key with no entry counts as visible.
     */
    static final Map<String, Boolean> hiddenBoxes = new HashMap<>();

    /**
     * hudsVisible gates normal drawing. Each toggle method clears the other two mode flags, so at
     * most one mode is on at a time.
     */
    private static boolean hudsVisible = true;
    private static boolean inDragMode  = false;
    private static boolean inEditMode  = false;
    private static boolean inHideMode  = false;

    /**
     * editTarget is the box last clicked in edit mode. null means nothing is selected, and
     * renderInner then highlights every box. draggingBox is a 1-based index into ALL_KEYS, and 0
     * means no single-box drag.
     */
    private static String editTarget = null;
    private static int    draggingBox = 0;
    /**
     * Mouse and box positions captured when a single drag starts; the box then follows the mouse
     * delta from these.
     */
    private static int    dragStartX, dragStartY, hudStartX, hudStartY;

    /**
     * Group drag state. groupLeader is non-null while a group drag runs, and groupAnchor holds the
     * boxes moving together. groupStartPos holds each box's position at drag start, adjusted for
     * boxes absorbed mid-drag.
     */
    private static final Set<String> groupAnchor = new LinkedHashSet<>();
    private static String            groupLeader  = null;
    private static int               groupDragSX, groupDragSY;
    private static final Map<String, int[]> groupStartPos = new HashMap<>();

    /**
     * Button states from the previous tick, used to turn a held button into a single click.
     */
    private static boolean wasREdit = false, wasLEdit = false, wasLHide = false;

    private static class_304 keyToggleHuds, keyOpenConfig, keyToggleSb, keyOpenAuth;
    private static final class_304.class_11900 KEY_CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655("mwhud", "category"));

    /**
     * Green and red colors that pvpDisplay returns for the enabled and disabled states.
     */
    private static final int PVP_ON  = 0xFF55FF55;
    private static final int PVP_OFF = 0xFFFF5555;

    @Override
    public void onInitializeClient() {
        // The config must be loaded before any getter below reads it.
        MWHudConfig.load();
        // The first-run flag is consumed at once; nothing else in this method behaves differently
        // on a first run.
        if (MWHudConfig.isFirstRun()) {
            MWHudConfig.markFirstRunComplete();
        }
        AuthHelper.loadPasswords();

        moneyVC    = MWHudConfig.getBoxColor("money",    "Green");
        mobcoinsVC = MWHudConfig.getBoxColor("mobcoins", "Gold");
        flyVC      = MWHudConfig.getBoxColor("fly",      "Cyan");
        blocksVC   = MWHudConfig.getBoxColor("blocks",   "Yellow");
        envoyVC    = MWHudConfig.getBoxColor("envoy",    "Orange");
        key4allVC  = MWHudConfig.getBoxColor("key4all",  "Purple");
        partykeyVC = MWHudConfig.getBoxColor("partykey", "Pink");
        pingVC     = MWHudConfig.getBoxColor("ping",     "Yellow");
        onlineVC   = MWHudConfig.getBoxColor("online",   "Yellow");

        // A label color saved in config wins. Otherwise the label defaults to the box's value
        // color when server colors are on, else to Grey. These lines read the value-color fields,
        // so they must come after them.
        moneyLC    = MWHudConfig.getLabelColor("money",    MWHudConfig.isUsingServerColor("money")    ? moneyVC    : "Grey");
        mobcoinsLC = MWHudConfig.getLabelColor("mobcoins", MWHudConfig.isUsingServerColor("mobcoins") ? mobcoinsVC : "Grey");
        flyLC      = MWHudConfig.getLabelColor("fly",      MWHudConfig.isUsingServerColor("fly")      ? flyVC      : "Grey");
        blocksLC   = MWHudConfig.getLabelColor("blocks",   MWHudConfig.isUsingServerColor("blocks")   ? blocksVC   : "Grey");
        envoyLC    = MWHudConfig.getLabelColor("envoy",    MWHudConfig.isUsingServerColor("envoy")    ? envoyVC    : "Grey");
        key4allLC  = MWHudConfig.getLabelColor("key4all",  MWHudConfig.isUsingServerColor("key4all")  ? key4allVC  : "Grey");
        partykeyLC = MWHudConfig.getLabelColor("partykey", MWHudConfig.isUsingServerColor("partykey") ? partykeyVC : "Grey");
        pingLC     = MWHudConfig.getLabelColor("ping",     MWHudConfig.isUsingServerColor("ping")     ? pingVC     : "Grey");
        onlineLC   = MWHudConfig.getLabelColor("online",   MWHudConfig.isUsingServerColor("online")   ? onlineVC   : "Grey");

        moneyShape     = MWHudConfig.getBoxShape("money");
        mobcoinsShape  = MWHudConfig.getBoxShape("mobcoins");
        flyShape       = MWHudConfig.getBoxShape("fly");
        blocksShape    = MWHudConfig.getBoxShape("blocks");
        pvpShape       = MWHudConfig.getBoxShape("pvp");
        envoyShape     = MWHudConfig.getBoxShape("envoy");
        key4allShape   = MWHudConfig.getBoxShape("key4all");
        partykeyShape  = MWHudConfig.getBoxShape("partykey");
        pingShape      = MWHudConfig.getBoxShape("ping");
        onlineShape    = MWHudConfig.getBoxShape("online");
        servertitleShape = MWHudConfig.getBoxShape("servertitle");

        hudsVisible = MWHudConfig.isHudsVisible();
        // Every key gets an explicit entry, so drawing and toggling start from the saved state.
        for (String k : ALL_KEYS) hiddenBoxes.put(k, MWHudConfig.isBoxHidden(k));
        // hudScaleFactor is read by drawing and hit testing, so it is refreshed once the config is
        // loaded.
        HudPositionManager.updateScaleFactor();

        // Four bindings share one category, on F6, F8, F7 and F9, and handleKeys polls them every
        // tick.
        keyToggleHuds = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mwhud.toggle_huds", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F6, KEY_CATEGORY));
        keyOpenConfig = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mwhud.open_config", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F8, KEY_CATEGORY));
        keyToggleSb = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mwhud.toggle_sb", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F7, KEY_CATEGORY));
        keyOpenAuth = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mwhud.open_auth", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F9, KEY_CATEGORY));

        // Both payload types are registered before the receiver and the join handler below use
        // them.
        PayloadTypeRegistry.playS2C().register(
                MWHudClient$RawBytesPayload.ID, MWHudClient$RawBytesPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(
                MWHudClient$HelloPayload.ID, MWHudClient$HelloPayload.CODEC);

        // Decodes the bytes as UTF-8 and splits them into pipe-separated key=value pairs, which it
        // stores in rawData and hudData.
        ClientPlayNetworking.registerGlobalReceiver(MWHudClient$RawBytesPayload.ID,
                (payload, context) -> {
                    try {
                        byte[] bytes = payload.data();
                        // A null or empty payload is ignored, so the values already stored stay on
                        // screen.
                        if (bytes == null || bytes.length <= 0) return;
                        String data = new String(bytes, StandardCharsets.UTF_8);
                        System.out.println("[MWHud] Received: " + data);
                        // Example: 'money=§aMoney: 1234.5|ping=§cPing: 42' stores '§aMoney:
                        // 1234.5' in rawData and 'Money: 1234.5' in hudData under money. The split
                        // limit of 2 keeps any further '=' inside the value, and a pair without
                        // '=' is skipped.
                        for (String pair : data.split("\\|")) {
                            String[] kv = pair.split("=", 2);
                            if (kv.length == 2) {
                                rawData.put(kv[0], kv[1]);
                                hudData.put(kv[0], stripCC(kv[1]));
                            }
                        }
                    } catch (Exception e) {
                        System.err.println("[MWHud] Error: " + e.getMessage());
                    }
                });

        // On each join the client sends the empty hello payload and then calls AuthHelper. If the
        // send throws, the AuthHelper call is skipped and the error is logged.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            try {
                sender.sendPacket(new MWHudClient$HelloPayload());
                AuthHelper.onJoinServer();
            } catch (Exception e) {
                System.err.println("[MWHud] Hello failed: " + e.getMessage());
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Keys are handled first, so a mode switched off this tick also skips its handler in
            // this tick.
            handleKeys(client);
            if (inDragMode) handleDrag(client);
            if (inEditMode) handleEditClicks(client);
            if (inHideMode) handleHideClicks(client);
        });

        System.out.println("[MWHud] Client initialized!");
    }

    // ── PUBLIC API ────────────────────────────────────────────────────────

    public static void renderAllBoxes(class_332 ctx, class_310 client) {
        // Nothing is drawn while the HUD is hidden, except in hide mode, which must still show the
        // boxes so they can be toggled.
        if (!hudsVisible && !inHideMode) return;
        for (String key : ALL_KEYS) {
            // Hidden boxes are skipped in normal play but are still drawn in hide mode, where
            // renderInner greys them.
            if (hiddenBoxes.getOrDefault(key, false) && !inHideMode) continue;
            int bx = HudPositionManager.getHudX(key);
            int by = HudPositionManager.getHudY(key);
            float sf = HudPositionManager.hudScaleFactor;
            // At scale 1 no matrix is pushed, so each later pop checks the same sf != 1.0f
            // condition to keep pushes and pops balanced.
            if (sf != 1.0f) {
                int boxW    = HudPositionManager.boxW(client, key);
                int boxH    = HudPositionManager.boxH(client);
                int sh      = HudPositionManager.getRawH(client);
                boolean anchorLeft   = MWHudConfig.isAnchorLeft(key);
                boolean anchorRight  = MWHudConfig.isAnchorRight(key);
                boolean anchorCenter = MWHudConfig.isAnchorCenter(key);
                // Boxes within SNAP_THRESHOLD of the top or bottom stay pinned vertically, and
                // boxes anchored left or right stay pinned horizontally. Other boxes scale about
                // their centre. Example: boxW 100 at sf 0.85 gives sox 7.5, so the scaled box sits
                // 7.5 px in from each original side.
                boolean nearT = by <= HudPositionManager.SNAP_THRESHOLD;
                boolean nearB = (by + (int)(boxH * sf)) >= sh - HudPositionManager.SNAP_THRESHOLD;
                float sox = (anchorLeft || anchorRight) ? 0
                        : boxW * (1.0f - sf) / 2.0f;
                float soy = anchorCenter ? 0
                        : (!nearT && !nearB) ? boxH * (1.0f - sf) / 2.0f : 0;
                // Translate, scale, then translate back: the point (bx, by) lands at (bx+sox,
                // by+soy), and everything drawn from it is scaled by sf. overBox repeats this math
                // for hit testing.
                ctx.method_51448().pushMatrix();
                ctx.method_51448().translate(bx + sox, by + soy);
                ctx.method_51448().scale(sf, sf);
                ctx.method_51448().translate(-bx, -by);
            }
            // The server title ignores its stored X and is centred horizontally. It is attempted
            // only when it has text or a mode is active.
            if (SERVERTITLE_KEY.equals(key)) {
                String val = rawData.getOrDefault(SERVERTITLE_KEY, "");
                boolean hasValue = !val.isEmpty() || inEditMode || inDragMode || inHideMode;
                if (hasValue) {
                    // The per-box transform is popped first, because the title applies its own.
                    if (sf != 1.0f) ctx.method_51448().popMatrix();
                    int sw = HudPositionManager.getRawW(client);
                    int bw = HudPositionManager.boxW(client, key);
                    int ty = HudPositionManager.getHudY(key);
                    // Centring uses the scaled width: sw 400, bw 120 and sf 1.2 give tx = (400 -
                    // 144) / 2 = 128.
                    int tx = (int)((sw - bw * sf) / 2.0f);
                    ctx.method_51448().pushMatrix();
                    ctx.method_51448().translate(tx, ty);
                    ctx.method_51448().scale(sf, sf);
                    ctx.method_51448().translate(-tx, -ty);
                    renderShape(ctx, client, key, tx, ty);
                    ctx.method_51448().popMatrix();
                } else {
                    if (sf != 1.0f) ctx.method_51448().popMatrix();
                }
            } else {
                renderShape(ctx, client, key, bx, by);
                if (sf != 1.0f) ctx.method_51448().popMatrix();
            }
        }
        // The overlay comes after the boxes, so its help text is drawn over them.
        renderOverlay(ctx, client);
    }

    public static void cycleHudScale() {
        // Adds one to the stored index modulo five, so Huge (4) wraps to Tiny (0), then refreshes
        // the factor used for drawing.
        MWHudConfig.setHudScale((MWHudConfig.getHudScale() + 1) % HUD_SCALE_NAMES.length);
        HudPositionManager.updateScaleFactor();
        HudPositionManager.lastSW = 0;
        HudPositionManager.lastSH = 0;
    }
    public static String  getHudScaleName() {
        int idx = MWHudConfig.getHudScale();
        // A stored index outside the table reports as Normal, index 2.
        if (idx < 0 || idx >= HUD_SCALE_NAMES.length) idx = 2;
        return HUD_SCALE_NAMES[idx];
    }
    public static boolean isInDragMode()  { return inDragMode; }
    public static boolean isInEditMode()  { return inEditMode; }
    public static boolean isInHideMode()  { return inHideMode; }

    public static void toggleDragMode(class_310 client) {
        // Each toggle flips its own mode and clears the other two modes along with selection and
        // drag state. It then opens HudEditScreen when entering a mode, or closes it when no mode
        // is left.
        inDragMode = !inDragMode; inEditMode = false; inHideMode = false;
        editTarget = null; draggingBox = 0; groupAnchor.clear(); groupLeader = null;
        if (inDragMode) ensureEdit(client); else closeEdit(client);
    }
    public static void toggleEditMode(class_310 client) {
        inEditMode = !inEditMode; inDragMode = false; inHideMode = false;
        draggingBox = 0; groupAnchor.clear(); groupLeader = null;
        if (inEditMode) ensureEdit(client); else closeEdit(client);
    }
    public static void toggleHideMode(class_310 client) {
        inHideMode = !inHideMode; inDragMode = false; inEditMode = false;
        draggingBox = 0; editTarget = null; groupAnchor.clear(); groupLeader = null;
        if (inHideMode) ensureEdit(client); else closeEdit(client);
    }
    public static void exitAllModes(class_310 client) {
        // Called for Esc, when F6 hides the HUD and when F8 is pressed; it ends every mode and
        // lets closeEdit decide whether to leave the screen.
        inDragMode = false; inEditMode = false; inHideMode = false;
        draggingBox = 0; editTarget = null; groupAnchor.clear(); groupLeader = null;
        closeEdit(client);
    }
    public static void resetAllServerColors() {
        // pvp and servertitle are skipped because they have no value or label color fields to
        // reset.
        for (String key : ALL_KEYS) {
            if (!key.equals(PVP_KEY) && !key.equals(SERVERTITLE_KEY)) {
                applyServerColorToLive(key);
                MWHudConfig.resetToServerColor(key);
            }
        }
    }

    static void onEscPressed(class_310 client) { exitAllModes(client); }

    private static void ensureEdit(class_310 c) {
        // Switches screens only when HudEditScreen is not already showing, so moving between modes
        // keeps the same screen.
        if (!(c.field_1755 instanceof HudEditScreen)) c.method_1507(new HudEditScreen());
    }
    private static void closeEdit(class_310 c) {
        // The screen is kept while any mode is still on, and a different screen such as
        // HudConfigScreen is never closed here.
        if (!inDragMode && !inEditMode && !inHideMode && c.field_1755 instanceof HudEditScreen)
            c.method_1507(null);
    }

    private static void handleKeys(class_310 client) {
        // Each while loop runs its action once for every true result from method_1436, so two F6
        // results in one tick toggle visibility back again.
        while (keyToggleHuds.method_1436()) {
            hudsVisible = !hudsVisible;
            MWHudConfig.setHudsVisible(hudsVisible);
            // Hiding the HUD also ends any editing mode.
            if (!hudsVisible) exitAllModes(client);
        }
        while (keyOpenConfig.method_1436()) {
            // F8 toggles HudConfigScreen, and both branches end the editing modes first.
            if (client.field_1755 instanceof HudConfigScreen) {
                exitAllModes(client); client.method_1507(null);
            } else { exitAllModes(client); client.method_1507(new HudConfigScreen()); }
        }
        while (keyToggleSb.method_1436()) {
            // The 'tab scoreboard toggle' command is sent only when field_1724 and method_1562()
            // are both non-null.
            if (client.field_1724 != null && client.method_1562() != null)
                client.method_1562().method_45730("tab scoreboard toggle");
        }
        while (keyOpenAuth.method_1436()) {
            // F9 only opens AuthScreen when it is not already showing and never closes it.
            if (!(client.field_1755 instanceof AuthScreen))
                client.method_1507(new AuthScreen());
        }
    }

    private static void handleDrag(class_310 client) {
        // Runs each tick in drag mode and polls raw GLFW state rather than screen events. It does
        // nothing unless HudEditScreen is the current screen.
        if (client == null || client.method_22683() == null) return;
        if (!(client.field_1755 instanceof HudEditScreen)) return;
        double mx = mouseX(client), my = mouseY(client);
        int sw = HudPositionManager.getRawW(client), sh = HudPositionManager.getRawH(client);
        boolean shiftHeld = GLFW.glfwGetKey(client.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_SHIFT)==GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(client.method_22683().method_4490(), GLFW.GLFW_KEY_RIGHT_SHIFT)==GLFW.GLFW_PRESS;
        boolean lHeld = GLFW.glfwGetMouseButton(client.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_LEFT)==GLFW.GLFW_PRESS;
        // A group drag starts only while Shift is held. Once it has a leader it continues after
        // Shift is released, until the left button goes up.
        if (shiftHeld || groupLeader != null) {
            // On the first held tick over a box, that box becomes the leader and the only member.
            // Start positions are recorded for every key, so boxes absorbed later already have
            // entries.
            if (lHeld && groupLeader == null) {
                for (String key : ALL_KEYS) {
                    if (overBox(client, key, mx, my)) {
                        groupLeader = key; groupAnchor.clear(); groupAnchor.add(key);
                        groupDragSX = (int)mx; groupDragSY = (int)my;
                        for (String kk : ALL_KEYS) groupStartPos.put(kk,
                                new int[]{HudPositionManager.getHudX(kk), HudPositionManager.getHudY(kk)});
                        break;
                    }
                }
            }
            if (groupLeader != null && lHeld) {
                // Every member moves by the mouse delta from its start position, clamped so that
                // its scaled size stays on screen.
                int dx=(int)mx-groupDragSX, dy=(int)my-groupDragSY;
                for (String key : groupAnchor) {
                    int[] s=groupStartPos.get(key);
                    int bw=(int)(HudPositionManager.boxW(client,key)*HudPositionManager.hudScaleFactor);
                    int bh=(int)(HudPositionManager.boxH(client)*HudPositionManager.hudScaleFactor);
                    HudPositionManager.setPos(key,
                            HudPositionManager.clamp(s[0]+dx,0,sw-bw),
                            HudPositionManager.clamp(s[1]+dy,0,sh-bh));
                }
                // Repeats until no box joins. Any box within SNAP_THRESHOLD of a member joins, so
                // chains of touching boxes are picked up. A newcomer's start is its current
                // position minus the current delta, so on later ticks it moves only by the further
                // mouse motion.
                boolean grew=true;
                while (grew) { grew=false;
                    for (String key : ALL_KEYS) {
                        if (groupAnchor.contains(key)) continue;
                        if (nearGroup(client,key)) { groupAnchor.add(key);
                            groupStartPos.put(key,new int[]{HudPositionManager.getHudX(key)-dx,HudPositionManager.getHudY(key)-dy});
                            grew=true; }
                    }
                }
            } else if (!lHeld && groupLeader != null) {
                for (String key : groupAnchor) HudPositionManager.savePos(key,sw,sh);
                groupLeader=null; groupAnchor.clear(); groupStartPos.clear();
            }
        } else {
            // Single drag: the first box under the cursor, in ALL_KEYS order, is grabbed on the
            // first held tick.
            if (lHeld && draggingBox==0) {
                for (int i=0;i<ALL_KEYS.length;i++) {
                    if (overBox(client,ALL_KEYS[i],mx,my)) { draggingBox=i+1;
                        dragStartX=(int)mx; dragStartY=(int)my;
                        hudStartX=HudPositionManager.getHudX(ALL_KEYS[i]);
                        hudStartY=HudPositionManager.getHudY(ALL_KEYS[i]); break; }
                }
            }
            if (draggingBox > 0) {
                String key=ALL_KEYS[draggingBox-1];
                int bw=HudPositionManager.boxW(client,key), bh=HudPositionManager.boxH(client);
                // Clamping uses the scaled size, so the visible box stays on screen.
                int sbw=(int)(bw*HudPositionManager.hudScaleFactor);
                int sbh=(int)(bh*HudPositionManager.hudScaleFactor);
                if (lHeld) {
                    // The raw position is the start plus the mouse delta. It is clamped first and
                    // then snapped to nearby edges or midpoints.
                    int[] snap=snap(client,
                            HudPositionManager.clamp(hudStartX+(int)mx-dragStartX,0,sw-sbw),
                            HudPositionManager.clamp(hudStartY+(int)my-dragStartY,0,sh-sbh),
                            bw,bh,draggingBox,sw,sh);
                    HudPositionManager.setPos(key,snap[0],snap[1]);
                } else { HudPositionManager.savePos(key,sw,sh); draggingBox=0; }
            }
        }
    }

    /**
     * True when this box, grown by SNAP_THRESHOLD on every side, overlaps or touches any current
     * member of groupAnchor.
     */
    private static boolean nearGroup(class_310 c, String key) {
        int bx=HudPositionManager.getHudX(key), by=HudPositionManager.getHudY(key);
        int bw=HudPositionManager.boxW(c,key), bh=HudPositionManager.boxH(c);
        for (String ak : groupAnchor) {
            int ax=HudPositionManager.getHudX(ak),ay=HudPositionManager.getHudY(ak);
            int aw=HudPositionManager.boxW(c,ak),ah=HudPositionManager.boxH(c);
            if (bx<=ax+aw+HudPositionManager.SNAP_THRESHOLD&&bx+bw>=ax-HudPositionManager.SNAP_THRESHOLD&&by<=ay+ah+HudPositionManager.SNAP_THRESHOLD&&by+bh>=ay-HudPositionManager.SNAP_THRESHOLD) return true;
        }
        return false;
    }

    private static void handleEditClicks(class_310 client) {
        // Leaving HudEditScreen resets the stored button states, so a button still held on return
        // counts as a new click.
        if (client == null || client.method_22683() == null || !(client.field_1755 instanceof HudEditScreen)) { wasREdit=wasLEdit=false; return; }
        double mx=mouseX(client), my=mouseY(client);
        boolean lN=GLFW.glfwGetMouseButton(client.method_22683().method_4490(),GLFW.GLFW_MOUSE_BUTTON_LEFT)==GLFW.GLFW_PRESS;
        boolean rN=GLFW.glfwGetMouseButton(client.method_22683().method_4490(),GLFW.GLFW_MOUSE_BUTTON_RIGHT)==GLFW.GLFW_PRESS;
        boolean shiftHeld=GLFW.glfwGetKey(client.method_22683().method_4490(),GLFW.GLFW_KEY_LEFT_SHIFT)==GLFW.GLFW_PRESS
                ||GLFW.glfwGetKey(client.method_22683().method_4490(),GLFW.GLFW_KEY_RIGHT_SHIFT)==GLFW.GLFW_PRESS;
        // A click is the tick on which a button goes from up to down; holding the button does not
        // repeat it.
        boolean lClick=lN&&!wasLEdit, rClick=rN&&!wasREdit;
        wasLEdit=lN; wasREdit=rN;
        if (!lClick&&!rClick) return;
        // The first box in ALL_KEYS order under the cursor becomes editTarget, and each click runs
        // one action only.
        for (String key : ALL_KEYS) {
            if (overBox(client,key,mx,my)) {
                editTarget=key;
                // Shift+right-click on a split shape cycles the label color. On other shapes, and
                // on pvp or servertitle, it falls through to cycling the shape. Left-click cycles
                // the value color except on pvp and servertitle, which are only selected.
                if (rClick&&shiftHeld&&isSplitShape(getShape(key))&&!key.equals(PVP_KEY)&&!key.equals(SERVERTITLE_KEY)) { cycleLabelColor(key); return; }
                if (rClick) { cycleShape(key); return; }
                if (lClick&&!key.equals(PVP_KEY)&&!key.equals(SERVERTITLE_KEY)) cycleValueColor(key);
                return;
            }
        }
    }

    private static void handleHideClicks(class_310 client) {
        if (client == null || client.method_22683() == null || !(client.field_1755 instanceof HudEditScreen)) { wasLHide=false; return; }
        double mx=mouseX(client), my=mouseY(client);
        boolean lN=GLFW.glfwGetMouseButton(client.method_22683().method_4490(),GLFW.GLFW_MOUSE_BUTTON_LEFT)==GLFW.GLFW_PRESS;
        // Left-click on a box flips its hidden flag in memory and in config; a click on empty
        // space does nothing.
        boolean clk=lN&&!wasLHide; wasLHide=lN;
        if (!clk) return;
        for (String key : ALL_KEYS) {
            if (overBox(client,key,mx,my)) {
                boolean next=!hiddenBoxes.getOrDefault(key,false);
                hiddenBoxes.put(key,next); MWHudConfig.setBoxHidden(key,next); return;
            }
        }
    }

    private static void cycleValueColor(String key) {
        // Finds the current name in COLOR_KEYS and takes the next one, so Pink wraps back to
        // White. A name not in the palette counts as index 0 and moves to LightGrey.
        String cur=getVC(key); int idx=0;
        for(int i=0;i<COLOR_KEYS.length;i++) if(COLOR_KEYS[i].equals(cur)){idx=i;break;}
        String next=COLOR_KEYS[(idx+1)%COLOR_KEYS.length];
        setVC(key,next); MWHudConfig.setBoxColor(key,next);
        // With server colors on, the label color follows the value color.
        if (MWHudConfig.isUsingServerColor(key)) { setLC(key,next); MWHudConfig.setLabelColor(key,next); }
    }
    private static void cycleLabelColor(String key) {
        String cur=getLC(key); int idx=0;
        for(int i=0;i<COLOR_KEYS.length;i++) if(COLOR_KEYS[i].equals(cur)){idx=i;break;}
        String next=COLOR_KEYS[(idx+1)%COLOR_KEYS.length];
        setLC(key,next); MWHudConfig.setLabelColor(key,next);
    }
    private static void cycleShape(String key) {
        // Shape 15 wraps back to 0.
        int next=(getShape(key)+1)%SHAPE_COUNT;
        setShape(key,next); MWHudConfig.setBoxShape(key,next);
    }
    private static void applyServerColorToLive(String key) {
        if (key.equals(PVP_KEY)||key.equals(SERVERTITLE_KEY)) return;
        // A raw value that starts with a § code takes its color from CODE_TO_COLOR: '§6Money: 5'
        // gives Gold, and an unmapped code gives White. A value without a leading code, or not yet
        // received, gets the key's default color. Value and label colors are both set in memory
        // and in config.
        String raw=rawData.get(key); String color="White";
        if (raw!=null&&raw.length()>=2&&raw.charAt(0)=='\u00a7')
            color=CODE_TO_COLOR.getOrDefault(Character.toLowerCase(raw.charAt(1)),"White");
        else color=getDefaultColorForKey(key);
        setVC(key,color); MWHudConfig.setBoxColor(key,color);
        setLC(key,color); MWHudConfig.setLabelColor(key,color);
    }
    /**
     * The same defaults that onInitializeClient passes to getBoxColor; any key not listed gets
     * White.
     */
    private static String getDefaultColorForKey(String key) {
        if("money".equals(key))    return "Green";   if("mobcoins".equals(key)) return "Gold";
        if("fly".equals(key))      return "Cyan";    if("blocks".equals(key))   return "Yellow";
        if("envoy".equals(key))    return "Orange";  if("key4all".equals(key))  return "Purple";
        if("partykey".equals(key)) return "Pink";    if("ping".equals(key))     return "Yellow";
        if("online".equals(key))   return "Yellow";
        return "White";
    }

    private static String fmtValue(String key, String value) {
        // Null or empty input is returned unchanged; otherwise the § codes are stripped before
        // parsing.
        if (value == null || value.isEmpty()) return value;
        String clean = stripCC(value).trim();
        if (MONEY_KEYS.contains(key)) {
            // Money keeps only digits, dots and commas, drops the commas and parses the rest:
            // '$1,234.5' becomes '1234.5' and then '1,234.50'. Text with no digits, or with
            // several dots so parsing fails, is returned as cleaned text.
            try { String n = clean.replaceAll("[^0-9.,]","").replace(",","");
                return n.isEmpty() ? clean : FMT_MONEY.format(Double.parseDouble(n)); }
            catch (NumberFormatException e) { return clean; }
        } else if (BLOCK_KEYS.contains(key)) {
            // Blocks keep only digits, so '12,345 blocks' becomes '12,345'. A number too large for
            // a long throws, and the cleaned text is returned.
            try { String n = clean.replaceAll("[^0-9]","");
                return n.isEmpty() ? clean : FMT_BLOCKS.format(Long.parseLong(n)); }
            catch (NumberFormatException e) { return clean; }
        } else if (TIME_KEYS.contains(key)) { return fmtTime(clean); }
        return clean;
    }

    private static String fmtTime(String raw) {
        if (raw == null || raw.isEmpty()) return raw;
        String lower = raw.toLowerCase().trim();
        // An infinity sign anywhere, or the word infinity on its own, is shown as the sign.
        if (lower.contains("\u221E") || lower.equals("infinity")) return "\u221E";
        String clean = lower.replace(",", "").trim();
        long totalSeconds = 0; boolean matched = false;
        // Every unit group is optional, and find() returns the first match, which sits at index 0
        // and may be empty. Units are therefore read only when they start the string. '1d 2h 3m
        // 4s' gives 93784 seconds, while 'in 5m' matches nothing.
        Pattern tp = Pattern.compile(
                "(?:(\\d+)\\s*d)?\\s*(?:(\\d+)\\s*h)?\\s*(?:(\\d+)\\s*m)?\\s*(?:(\\d+)\\s*s)?");
        Matcher m = tp.matcher(clean);
        if (m.find()) {
            String d=m.group(1),h=m.group(2),min=m.group(3),s=m.group(4);
            if(d!=null||h!=null||min!=null||s!=null){
                totalSeconds=(d!=null?Long.parseLong(d):0L)*86400L
                        +(h!=null?Long.parseLong(h):0L)*3600L
                        +(min!=null?Long.parseLong(min):0L)*60L
                        +(s!=null?Long.parseLong(s):0L);
                matched=true; }
        }
        // The fallback reads all digits as seconds: '90' gives 90 and 'in 5m' gives 5. Text with
        // no digits is returned as given.
        if (!matched) { try { totalSeconds=Long.parseLong(clean.replaceAll("[^0-9]","")); }
                        catch (NumberFormatException e) { return raw; } }
        // Days fold into hours, so 93784 seconds prints as '26h 03m 04s'.
        long hrs=totalSeconds/3600L, mins=(totalSeconds%3600L)/60L, secs=totalSeconds%60L;
        return String.format("%02dh %02dm %02ds",hrs,mins,secs);
    }

    static String[] splitLV(String key, String full) {
        // Splits at the last colon, so earlier colons stay in the label: 'Money: 1234.5' gives
        // ['Money:', '1,234.50']. With no colon, or a colon as the last character, the label is
        // empty and the whole text goes through fmtValue.
        int c = full.lastIndexOf(':');
        if (c < 0 || c >= full.length()-1) return new String[]{"", fmtValue(key,full)};
        return new String[]{ full.substring(0,c+1).trim(), fmtValue(key,full.substring(c+1).trim()) };
    }

    static Object[] pvpDisplay() {
        // PVP counts as enabled only when the stripped value contains a check mark (U+2713), and a
        // missing value reads as disabled. Returns the display text and its color.
        String r=hudData.getOrDefault(PVP_KEY,""); boolean on=r.contains("\u2713");
        return new Object[]{on?"PVP: Enabled":"PVP: Disabled", on?PVP_ON:PVP_OFF};
    }

    private static MWHudClient$Anchor anchor(class_310 c, String key, int tw) {
        int bx=HudPositionManager.getHudX(key);
        int sw=HudPositionManager.getRawW(c);
        // A box within SNAP_THRESHOLD of the left or right screen edge anchors to that side. tw is
        // the width actually drawn, so a wide split box that reaches the right edge anchors right.
        if (bx<=HudPositionManager.SNAP_THRESHOLD) return MWHudClient$Anchor.LEFT; if (bx+tw>=sw-HudPositionManager.SNAP_THRESHOLD) return MWHudClient$Anchor.RIGHT;
        // Otherwise this counts other boxes whose left edges, or whose right edges, line up with
        // this box within SNAP_THRESHOLD. Right wins only with strictly more matches, and ties go
        // left.
        int vl=0,vr=0;
        for (String o : ALL_KEYS) {
            if (o.equals(key)) continue;
            int ox=HudPositionManager.getHudX(o),ow=HudPositionManager.boxW(c,o);
            if (Math.abs(ox-bx)<=HudPositionManager.SNAP_THRESHOLD) vl++;
            if (Math.abs(ox+ow-(bx+tw))<=HudPositionManager.SNAP_THRESHOLD) vr++;
        }
        return vr>vl ? MWHudClient$Anchor.RIGHT : MWHudClient$Anchor.LEFT;
    }

    private static void renderShape(class_332 ctx, class_310 c, String key, int bx, int by) {
        // The title keeps its § codes and is drawn white in its own shape; an empty title draws
        // nothing.
        if (key.equals(SERVERTITLE_KEY)) {
            String txt=rawData.getOrDefault(SERVERTITLE_KEY,"");
            if (txt.isEmpty()) return;
            renderInner(ctx,c,key,bx,by,txt,0xFFFFFFFF,0xFFFFFFFF,servertitleShape); return;
        }
        if (key.equals(PVP_KEY)) {
            // pvp uses one color for both the text and the accent.
            Object[] pd=pvpDisplay(); int pc=(int)pd[1];
            renderInner(ctx,c,key,bx,by,(String)pd[0],pc,pc,pvpShape); return;
        }
        boolean serverColor=MWHudConfig.isUsingServerColor(key);
        // With server colors the raw text, codes included, is used; otherwise the stripped text. A
        // key with no data yet shows defText.
        String raw=serverColor?rawData.getOrDefault(key,defText(key)):hudData.getOrDefault(key,defText(key));
        String fv=stripCC(raw); String[] lv=splitLV(key,fv);
        String text=lv[0].isEmpty()?lv[1]:lv[0]+" "+lv[1];
        // Server-colored text is rebuilt from the raw prefix, so the label keeps its § codes while
        // the value shows in formatted form.
        if (serverColor) text=rebuildFmt(raw,lv[1]);
        int textColor; int accentColor;
        // With server colors on, the text color comes from the leading § code; otherwise from the
        // palette name that getVC returns. Any missing name falls back to white.
        if (serverColor&&raw!=null&&raw.length()>=2&&raw.charAt(0)=='\u00a7') {
            String cn=CODE_TO_COLOR.getOrDefault(Character.toLowerCase(raw.charAt(1)),"White");
            textColor=COLOR_PALETTE.getOrDefault(cn,0xFFFFFFFF); accentColor=accentColor(key,serverColor);
        } else { textColor=COLOR_PALETTE.getOrDefault(getVC(key),0xFFFFFFFF); accentColor=accentColor(key,serverColor); }
        renderInner(ctx,c,key,bx,by,text,textColor,accentColor,getShape(key));
    }

    private static String rebuildFmt(String raw, String fv) {
        // Example: raw '§6Money§f: 1234.5' with value '1,234.50' gives '§6Money§f: 1,234.50'; raw
        // text with no colon is returned unchanged.
        int idx=rawColon(raw); return idx>=0 ? raw.substring(0,idx+1)+" "+fv : raw;
    }
    private static int rawColon(String raw) {
        int last=-1;
        for (int i=0;i<raw.length();i++) {
            // Skips the character after each §, so a code character is never taken as the colon;
            // the result is -1 when no colon is found.
            if (raw.charAt(i)=='\u00a7'&&i+1<raw.length()) i++;
            else if (raw.charAt(i)==':') last=i;
        }
        return last;
    }

    private static void renderInner(class_332 ctx, class_310 c, String key,
                                    float bx, float by, String text, int textColor, int accentColor, int shape) {
        class_327 tr = c.field_1772;
        String plain = stripCC(text);
        int padX=HudPositionManager.BOX_PADDING, padY=HudPositionManager.BOX_PADDING;
        // The width is method_1727 of the stripped text plus padding on both sides; the title is
        // measured with its codes left in.
        int boxW = SERVERTITLE_KEY.equals(key)
                ? tr.method_1727(text)+(padX*2)
                : tr.method_1727(plain)+(padX*2);
        int boxH = tr.field_2000+(padY*2);
        boolean isHidden = hiddenBoxes.getOrDefault(key,false);
        // In hide mode a hidden box is drawn as a grey placeholder showing its stripped text,
        // whatever its shape.
        if (inHideMode && isHidden) {
            ctx.method_25294((int)bx,(int)by,(int)bx+boxW,(int)by+boxH,0x80333333);
            border(ctx,(int)bx,(int)by,boxW,boxH,0xFF666666);
            ctx.method_25303(tr,plain,(int)bx+padX,(int)by+padY,0xFF666666);
            return;
        }
        // Highlight colors are checked in order and the first match wins. A dragged or grouped box
        // comes first, then the edit target (every box when none is selected), then plain hide
        // mode.
        boolean isDrag = (draggingBox>0&&ALL_KEYS[draggingBox-1].equals(key)) || groupAnchor.contains(key);
        boolean isGrp  = groupAnchor.contains(key);
        boolean isED   = editTarget==null||editTarget.equals(key);
        int fill=0x80000000, outline=0xFF333333;
        if (inDragMode&&isDrag)      { fill=0x80004400; outline=0xFF00FF00; }
        else if (inDragMode&&isGrp)  { fill=0x80000044; outline=0xFF4488FF; }
        else if (inEditMode&&isED)   { fill=0x80440044; outline=0xFFFF00FF; }
        else if (inHideMode)         { fill=0x80222222; outline=0xFF444444; }
        if (isSplitShape(shape)) {
            String[] lv=splitLV(key,plain);
            // A split shape whose text has no label part is drawn as a plain box instead.
            if (lv[0].isEmpty()) {
                ctx.method_25294((int)bx,(int)by,(int)bx+boxW,(int)by+boxH,fill); border(ctx,(int)bx,(int)by,boxW,boxH,outline);
                ctx.method_25303(tr,text,(int)bx+padX,(int)by+padY,textColor); return;
            }
            boolean vLeft=isValueLeft(shape), pill=isPillSplit(shape), ghost=isGhostSplit(shape);
            // With server colors the label uses the value's color. Otherwise it uses its palette
            // name from getLC, defaulting to grey.
            int labelColor=MWHudConfig.isUsingServerColor(key)
                    ? textColor
                    : COLOR_PALETTE.getOrDefault(getLC(key),0xFF888888);
            renderSplit(ctx,tr,c,key,bx,by,boxH,lv[0],lv[1],labelColor,textColor,outline,fill,accentColor,vLeft,pill,ghost)  ; return;
        }
        switch (shape) {
            case 0: ctx.method_25294((int)bx,(int)by,(int)bx+boxW,(int)by+boxH,fill); border(ctx,(int)bx,(int)by,boxW,boxH,outline); ctx.method_25303(tr,text,(int)bx+padX,(int)by+padY,textColor); break;
            case 1: pill(ctx,(int)bx,(int)by,boxW,boxH,fill); ctx.method_25303(tr,text,(int)bx+padX,(int)by+padY,textColor); break;
            // Case 2 draws a 3-px accent bar on the left and shifts the text right by the same 3
            // px.
            case 2: ctx.method_25294((int)bx,(int)by,(int)bx+boxW,(int)by+boxH,fill); ctx.method_25294((int)bx,(int)by,(int)bx+3,(int)by+boxH,accentColor); ctx.method_25303(tr,text,(int)bx+padX+3,(int)by+padY,textColor); break;
            // Case 3 draws the text alone, with no horizontal padding.
            case 3: ctx.method_25303(tr,text,(int)bx,(int)by+padY,textColor); break;
            // Case 4 uses a lighter fixed fill and a 1-px accent line along the bottom.
            case 4: ctx.method_25294((int)bx,(int)by,(int)bx+boxW,(int)by+boxH,0x40000000); ctx.method_25294((int)bx,(int)by+boxH-1,(int)bx+boxW,(int)by+boxH,accentColor); ctx.method_25303(tr,text,(int)bx+padX,(int)by+padY,textColor); break;
            // Case 5 draws an accent-colored L, 6 px long and 1 px thick, at each of the four
            // corners.
            case 5: { int cl=6; ctx.method_25294((int)bx,(int)by,(int)bx+cl,(int)by+1,accentColor); ctx.method_25294((int)bx,(int)by,(int)bx+1,(int)by+cl,accentColor); ctx.method_25294((int)bx+boxW-cl,(int)by,(int)bx+boxW,(int)by+1,accentColor); ctx.method_25294((int)bx+boxW-1,(int)by,(int)bx+boxW,(int)by+cl,accentColor); ctx.method_25294((int)bx,(int)by+boxH-1,(int)bx+cl,(int)by+boxH,accentColor); ctx.method_25294((int)bx,(int)by+boxH-cl,(int)bx+1,(int)by+boxH,accentColor); ctx.method_25294((int)bx+boxW-cl,(int)by+boxH-1,(int)bx+boxW,(int)by+boxH,accentColor); ctx.method_25294((int)bx+boxW-1,(int)by+boxH-cl,(int)bx+boxW,(int)by+boxH,accentColor); ctx.method_25303(tr,text,(int)bx+padX,(int)by+padY,textColor); break; }
            // Case 6 adds a three-row arrow at mid-height, sticking out 3 to 4 px past the right
            // edge.
            case 6: ctx.method_25294((int)bx,(int)by,(int)bx+boxW,(int)by+boxH,fill); border(ctx,(int)bx,(int)by,boxW,boxH,outline); { int cy=(int)by+boxH/2; ctx.method_25294((int)bx+boxW,cy-2,(int)bx+boxW+3,cy-1,accentColor); ctx.method_25294((int)bx+boxW,cy-1,(int)bx+boxW+4,cy,accentColor); ctx.method_25294((int)bx+boxW,cy,(int)bx+boxW+3,cy+1,accentColor); } ctx.method_25303(tr,text,(int)bx+padX,(int)by+padY,textColor); break;
            // Case 7 draws the text twice: first a black copy one pixel right and down, then the
            // colored text on top.
            case 7: ctx.method_25303(tr,text,(int)bx+1,(int)by+padY+1,0xFF000000); ctx.method_25303(tr,text,(int)bx,(int)by+padY,textColor); break;
            // Any index outside 0 to 7 that is not a split shape is drawn as the plain box.
            default: ctx.method_25294((int)bx,(int)by,(int)bx+boxW,(int)by+boxH,fill); border(ctx,(int)bx,(int)by,boxW,boxH,outline); ctx.method_25303(tr,text,(int)bx+padX,(int)by+padY,textColor); break;
        }
    }

    private static void renderSplit(class_332 ctx, class_327 tr, class_310 c,
                                    String key, float bx, float by, int boxH,
                                    String lbl, String val,
                                    int lc, int vc, int outline, int fill, int accent,
                                    boolean valueLeft, boolean pill, boolean ghost) {
        // when the value comes first, move the label's trailing colon onto the value
        String labelDisplay = lbl;
        String valueDisplay = val;
        if (valueLeft && lbl.endsWith(":")) {
            // Example: 'Money:' and '1,234.50' become 'Money' and '1,234.50:'.
            labelDisplay = lbl.substring(0, lbl.length() - 1).trim();
            valueDisplay = val + ":";
        }
        // Each half is its text width plus padding on both sides.
        int lw     = tr.method_1727(labelDisplay) + HudPositionManager.BOX_PADDING * 2;
        int vw     = tr.method_1727(valueDisplay) + HudPositionManager.BOX_PADDING * 2;
        int totalW = lw + vw;
        MWHudClient$Anchor a = anchor(c, key, totalW);
        int boxW   = HudPositionManager.boxW(c, key);
        // A right-anchored split lines up its right edge with the right edge of the
        // HudPositionManager box width, so it grows leftward; otherwise it starts at bx.
        int startX = (a==MWHudClient$Anchor.RIGHT) ? (int)bx + boxW - totalW : (int)bx;
        int lX     = valueLeft ? startX + vw : startX;
        int vX     = valueLeft ? startX      : startX + lw;
        // Ghost shapes leave the value half unfilled.
        int vFill  = ghost ? 0x00000000 : 0x33222222;

        if (!pill) {
            ctx.method_25294(lX, (int)by, lX+lw, (int)by+boxH, 0x80222222);
            if (!ghost) ctx.method_25294(vX, (int)by, vX+vw, (int)by+boxH, vFill);
            border(ctx, startX, (int)by, totalW, boxH, outline);
            // A 1-px divider is drawn just left of whichever half starts later, inset 2 px at the
            // top and bottom.
            if (!ghost) ctx.method_25294(Math.max(lX, vX) - 1, (int)by + 2, Math.max(lX, vX), (int)by + boxH - 2, outline);
        } else {
            // In pill form the label half is rounded on its outer end: on the left when the label
            // comes first, on the right when the value does.
            pillHalf(ctx, lX, (int)by, lw, boxH, 0x80222222, !valueLeft);
            if (!ghost) pillHalf(ctx, vX, (int)by, vw, boxH, vFill, valueLeft);
        }
        ctx.method_25303(tr, labelDisplay, lX+HudPositionManager.BOX_PADDING, (int)by+HudPositionManager.BOX_PADDING, lc);
        ctx.method_25303(tr, valueDisplay, vX+HudPositionManager.BOX_PADDING, (int)by+HudPositionManager.BOX_PADDING, vc);
    }

    private static void pill(class_332 ctx, int bx, int by, int w, int h, int fill) {
        // Both ends of each row are inset by dx = radius - sqrt(radius² - dy²). Example with h 16
        // and radius 8: row 0 is inset 8, row 8 is inset 0, and row 15 is inset 5.
        int radius = h / 2;
        for (int row = 0; row < h; row++) {
            int dy = row - radius;
            int dx = radius - (int) Math.sqrt(Math.max(0, radius * radius - dy * dy));
            ctx.method_25294(bx + dx, by + row, bx + w - dx, by + row + 1, fill);
        }
    }

    /**
     * Uses the same row insets as pill, applied only to the left end when left is true and only to
     * the right end otherwise.
     */
    private static void pillHalf(class_332 ctx, int bx, int by, int w, int h, int fill, boolean left) {
        int radius = h / 2;
        for (int row = 0; row < h; row++) {
            int dy = row - radius;
            int dx = radius - (int) Math.sqrt(Math.max(0, radius * radius - dy * dy));
            if (left)  ctx.method_25294(bx + dx,         by + row, bx + w,          by + row + 1, fill);
            else       ctx.method_25294(bx,              by + row, bx + w - dx,     by + row + 1, fill);
        }
    }

    private static void renderOverlay(class_332 ctx, class_310 c) {
        // Drawn only while a mode is active, and scaled about the screen centre by the HUD scale.
        if (!inDragMode&&!inEditMode&&!inHideMode) return;
        class_327 tr=c.field_1772;
        int sw=HudPositionManager.getRawW(c);
        int sh=HudPositionManager.getRawH(c);
        float sf=HudPositionManager.hudScaleFactor;
        ctx.method_51448().pushMatrix();
        ctx.method_51448().translate(sw/2.0f,sh/2.0f);
        ctx.method_51448().scale(sf, sf); ctx.method_51448().translate(-sw/2.0f,-sh/2.0f);
        // The text starts 16 scaled pixels below the centre, and lh is one scaled line: font
        // height plus 2.
        int cx=sw/2, row=(int)(sh/2+16*sf), lh=(int)((tr.field_2000+2)*sf);
        if (inDragMode) { drawCentered(ctx,tr,groupLeader!=null?"\u00a79GROUP \u00a7f\u2014 dragging, release to drop":"\u00a7aDRAG \u00a7f\u2014 L=drag one  |  \u00a7bShift+L\u00a7f=drag group  |  \u00a7eEsc to close",cx,row); drawCentered(ctx,tr,"\u00a77Snaps to edges, alignments & midpoints",cx,row+lh); }
        // The second line shows the selected box's value color (or 'server'), its label color only
        // for split shapes, and its shape name.
        if (inEditMode) { drawCentered(ctx,tr,"\u00a7dEDIT \u00a7f\u2014 L=value color  R=shape  Shift+R=label color (split only)  |  \u00a7eEsc to close",cx,row); if(editTarget!=null) drawCentered(ctx,tr,"\u00a7d"+editTarget+"\u00a7f  value:"+(MWHudConfig.isUsingServerColor(editTarget)?"server":getVC(editTarget))+"  label:"+(isSplitShape(getShape(editTarget))?getLC(editTarget):"n/a")+"  shape:"+SHAPE_NAMES[getShape(editTarget)],cx,row+lh); else drawCentered(ctx,tr,"\u00a77Click a box to select it",cx,row+lh); }
        if (inHideMode)  { drawCentered(ctx,tr,"\u00a7cHIDE \u00a7f\u2014 L-click to toggle box visibility  |  \u00a7eEsc to close",cx,row); drawCentered(ctx,tr,"\u00a77Grey = hidden in normal play",cx,row+lh); }
        ctx.method_51448().popMatrix();
    }

    private static void drawCentered(class_332 ctx, class_327 tr, String text, int cx, int y) {
        // The width is measured without § codes, so centring matches the visible text; the
        // backdrop extends 3 px past each side.
        int w=tr.method_1727(stripCC(text));
        ctx.method_25294(cx-w/2-3,y-2,cx+w/2+3,y+tr.field_2000+1,0x88000000);
        ctx.method_25303(tr,text,cx-w/2,y,0xFFFFFFFF);
    }

    // ── Snap-to-nearest-X-AND-Y ────────────────────────────────────────────
    private static int[] snap(class_310 c, int rawX, int rawY, int w, int h,
                               int exc, int sw, int sh) {
        // exc is the 1-based draggingBox index, so the dragged box is left out of the candidates.
        List<int[]> others = new ArrayList<>();
        for (int i=0;i<ALL_KEYS.length;i++) { if(i+1==exc) continue;
            String k=ALL_KEYS[i]; others.add(new int[]{HudPositionManager.getHudX(k),HudPositionManager.getHudY(k),HudPositionManager.boxW(c,k),HudPositionManager.boxH(c)}); }

        // bestDX and bestDY start at 9, so only candidates fewer than 9 px away snap. Because the
        // comparisons are strict, the first candidate at a given distance wins. X and Y snap
        // independently.
        int bestX=rawX, bestY=rawY, bestDX=9, bestDY=9;
        int rL=rawX, rR=rawX+w, rT=rawY, rB=rawY+h;
        int sbw=(int)(w*HudPositionManager.hudScaleFactor);
        int sbh=(int)(h*HudPositionManager.hudScaleFactor);

        // X snapping
        for (int ex : new int[]{0,sw}) {
            // Screen edges: the box's left or right side may meet x = 0 or x = sw.
            if(Math.abs(rL-ex)<bestDX){bestDX=Math.abs(rL-ex);bestX=ex;}
            if(Math.abs(rR-ex)<bestDX){bestDX=Math.abs(rR-ex);bestX=ex-w;}
        }
        // For each other box, edges may line up or abut. Midpoints then centre the box in the gap
        // between that box and each anchor, which is a screen edge or another box edge. Example:
        // oR 100, anchor 300 and w 60 give mid 170, leaving 70 px on both sides.
        for (int i=0;i<others.size();i++) {
            int[] o=others.get(i); int oL=o[0],oR=o[0]+o[2];
            if(Math.abs(rL-oL)<bestDX){bestDX=Math.abs(rL-oL);bestX=oL;}
            if(Math.abs(rL-oR)<bestDX){bestDX=Math.abs(rL-oR);bestX=oR;}
            if(Math.abs(rR-oR)<bestDX){bestDX=Math.abs(rR-oR);bestX=oR-w;}
            if(Math.abs(rR-oL)<bestDX){bestDX=Math.abs(rR-oL);bestX=oL-w;}
            for (int anchor : oxAnchors(others,i,sw)) {
                if(anchor>oR){int mid=oR+(anchor-oR-w)/2;if(Math.abs(rL-mid)<bestDX){bestDX=Math.abs(rL-mid);bestX=mid;}}
                if(anchor<oL){int mid=anchor+(oL-anchor-w)/2;if(Math.abs(rL-mid)<bestDX){bestDX=Math.abs(rL-mid);bestX=mid;}}
            }
        }

        // Y snapping
        for (int ey : new int[]{0,sh}) {
            // The same candidates apply vertically, with the top edge moved to the midpoint.
            if(Math.abs(rT-ey)<bestDY){bestDY=Math.abs(rT-ey);bestY=ey;}
            if(Math.abs(rB-ey)<bestDY){bestDY=Math.abs(rB-ey);bestY=ey-h;}
        }
        for (int i=0;i<others.size();i++) {
            int[] o=others.get(i); int oT=o[1],oB=o[1]+o[3];
            if(Math.abs(rT-oT)<bestDY){bestDY=Math.abs(rT-oT);bestY=oT;}
            if(Math.abs(rT-oB)<bestDY){bestDY=Math.abs(rT-oB);bestY=oB;}
            if(Math.abs(rB-oB)<bestDY){bestDY=Math.abs(rB-oB);bestY=oB-h;}
            if(Math.abs(rB-oT)<bestDY){bestDY=Math.abs(rB-oT);bestY=oT-h;}
            for (int anchor : oyAnchors(others,i,sh)) {
                if(anchor>oB){int mid=oB+(anchor-oB-h)/2;if(Math.abs(rT-mid)<bestDY){bestDY=Math.abs(rT-mid);bestY=mid;}}
                if(anchor<oT){int mid=anchor+(oT-anchor-h)/2;if(Math.abs(rT-mid)<bestDY){bestDY=Math.abs(rT-mid);bestY=mid;}}
            }
        }
        // The result is clamped using the scaled size, so the box stays on screen.
        return new int[]{HudPositionManager.clamp(bestX,0,sw-sbw),HudPositionManager.clamp(bestY,0,sh-sbh)};
    }
    private static int[] oxAnchors(List<int[]> others, int exc, int sw) {
        // Anchors are both screen edges plus the edges of every other candidate except index exc,
        // which here is an index into others.
        List<Integer> a=new ArrayList<>(Arrays.asList(0,sw));
        for(int i=0;i<others.size();i++){if(i==exc)continue;a.add(others.get(i)[0]);a.add(others.get(i)[0]+others.get(i)[2]);}
        return a.stream().mapToInt(Integer::intValue).toArray();
    }
    private static int[] oyAnchors(List<int[]> others, int exc, int sh) {
        List<Integer> a=new ArrayList<>(Arrays.asList(0,sh));
        for(int i=0;i<others.size();i++){if(i==exc)continue;a.add(others.get(i)[1]);a.add(others.get(i)[1]+others.get(i)[3]);}
        return a.stream().mapToInt(Integer::intValue).toArray();
    }

    private static boolean overBox(class_310 c, String key, double mx, double my) {
        // Repeats the offset math of renderAllBoxes, so the hit area is the scaled box where it is
        // drawn; the edges count as inside.
        int bx=HudPositionManager.getHudX(key),by=HudPositionManager.getHudY(key);
        int w=HudPositionManager.boxW(c,key),h=HudPositionManager.boxH(c);
        float sf=HudPositionManager.hudScaleFactor; double scaledW=w*sf,scaledH=h*sf;
        int sh=HudPositionManager.getRawH(c);
        boolean anchorLeft   = MWHudConfig.isAnchorLeft(key);
        boolean anchorRight  = MWHudConfig.isAnchorRight(key);
        boolean anchorCenter = MWHudConfig.isAnchorCenter(key);
        boolean nearT=by<=HudPositionManager.SNAP_THRESHOLD, nearB=(by+scaledH)>=sh-HudPositionManager.SNAP_THRESHOLD;
        float sox=(anchorLeft||anchorRight)?0:w*(1.0f-sf)/2.0f;
        float soy=anchorCenter?0:(!nearT&&!nearB)?h*(1.0f-sf)/2.0f:0;
        double rxS=bx+sox, ryS=by+soy;
        return mx>=rxS&&mx<=rxS+scaledW&&my>=ryS&&my<=ryS+scaledH;
    }

    private static double mouseX(class_310 c) { return c.field_1729.method_1603(); }
    private static double mouseY(class_310 c) { return c.field_1729.method_1604(); }

    /**
     * This getter and the three after it fall through to the online fields for any key not listed,
     * including pvp and servertitle.
     */
    private static String  getVC(String k){if("money".equals(k))return moneyVC;if("mobcoins".equals(k))return mobcoinsVC;if("fly".equals(k))return flyVC;if("blocks".equals(k))return blocksVC;if("envoy".equals(k))return envoyVC;if("key4all".equals(k))return key4allVC;if("partykey".equals(k))return partykeyVC;if("ping".equals(k))return pingVC;return onlineVC;}
    private static void   setVC(String k,String v){if("money".equals(k))moneyVC=v;else if("mobcoins".equals(k))mobcoinsVC=v;else if("fly".equals(k))flyVC=v;else if("blocks".equals(k))blocksVC=v;else if("envoy".equals(k))envoyVC=v;else if("key4all".equals(k))key4allVC=v;else if("partykey".equals(k))partykeyVC=v;else if("ping".equals(k))pingVC=v;else onlineVC=v;}
    private static String  getLC(String k){if("money".equals(k))return moneyLC;if("mobcoins".equals(k))return mobcoinsLC;if("fly".equals(k))return flyLC;if("blocks".equals(k))return blocksLC;if("envoy".equals(k))return envoyLC;if("key4all".equals(k))return key4allLC;if("partykey".equals(k))return partykeyLC;if("ping".equals(k))return pingLC;return onlineLC;}
    private static void   setLC(String k,String v){if("money".equals(k))moneyLC=v;else if("mobcoins".equals(k))mobcoinsLC=v;else if("fly".equals(k))flyLC=v;else if("blocks".equals(k))blocksLC=v;else if("envoy".equals(k))envoyLC=v;else if("key4all".equals(k))key4allLC=v;else if("partykey".equals(k))partykeyLC=v;else if("ping".equals(k))pingLC=v;else onlineLC=v;}
    /**
     * Any key not listed falls through to servertitleShape.
     */
    static int  getShape(String k){if("money".equals(k))return moneyShape;if("mobcoins".equals(k))return mobcoinsShape;if("fly".equals(k))return flyShape;if("blocks".equals(k))return blocksShape;if("pvp".equals(k))return pvpShape;if("envoy".equals(k))return envoyShape;if("key4all".equals(k))return key4allShape;if("partykey".equals(k))return partykeyShape;if("ping".equals(k))return pingShape;if("online".equals(k))return onlineShape;return servertitleShape;}
    static void setShape(String k,int v){if("money".equals(k))moneyShape=v;else if("mobcoins".equals(k))mobcoinsShape=v;else if("fly".equals(k))flyShape=v;else if("blocks".equals(k))blocksShape=v;else if("pvp".equals(k))pvpShape=v;else if("envoy".equals(k))envoyShape=v;else if("key4all".equals(k))key4allShape=v;else if("partykey".equals(k))partykeyShape=v;else if("ping".equals(k))pingShape=v;else if("online".equals(k))onlineShape=v;else servertitleShape=v;}

    private static int accentColor(String key, boolean serverColor) {
        // Without server colors the accent is the value's palette color. With them it is the color
        // of the raw value's leading § code, else white.
        if (!serverColor) return COLOR_PALETTE.getOrDefault(getVC(key),0xFFFFFFFF);
        String raw=rawData.get(key);
        if(raw!=null&&raw.length()>=2&&raw.charAt(0)=='\u00a7')
            return COLOR_PALETTE.getOrDefault(CODE_TO_COLOR.getOrDefault(Character.toLowerCase(raw.charAt(1)),"White"),0xFFFFFFFF);
        return 0xFFFFFFFF;
    }
    /**
     * Placeholder text, § codes included, for keys that have no data yet.
     */
    static String defText(String k){if("money".equals(k))return"\u00a76Money: 0.00";if("mobcoins".equals(k))return"\u00a76Mobcoins: 0.00";if("fly".equals(k))return"\u00a7bFly: 00h 00m 00s";if("blocks".equals(k))return"\u00a7aBlocks: 0";if("pvp".equals(k))return"PVP: --";if("envoy".equals(k))return"\u00a7fEnvoy: 00h 00m 00s";if("key4all".equals(k))return"\u00a75Key-for-all: 00h 00m 00s";if("partykey".equals(k))return"\u00a7dParty-key: 0/0";if("ping".equals(k))return"\u00a7cPing: 0";if("online".equals(k))return"\u00a7eOnline: 0";if(SERVERTITLE_KEY.equals(k))return"";return"--";}
    /**
     * Removes § plus one color or format character, so a § followed by anything else stays; null
     * gives an empty string.
     */
    static String stripCC(String s){return s==null?"":s.replaceAll("\u00A7[0-9a-fk-orA-FK-OR]","");}
    /**
     * Draws four 1-px strips that lie inside the w by h rectangle.
     */
    private static void border(class_332 ctx,int x,int y,int w,int h,int c){ctx.method_25294(x,y,x+w,y+1,c);ctx.method_25294(x,y+h-1,x+w,y+h,c);ctx.method_25294(x,y,x+1,y+h,c);ctx.method_25294(x+w-1,y,x+w,y+h,c);}
}
