/*
 * Keeps the HUD's client settings in shared static state and stores them as JSON in a mwhud folder
 * under the loader's config directory, with one file each for the layout and box options, the
 * saved presets and the passwords, plus a raw key file. load() has to run before the getters
 * return saved values; it migrates the single legacy file once, then reads each file and falls
 * back to fresh defaults when a file is missing or cannot be read. Each of the eleven HUD boxes
 * has an x and a y stored as fractions of the screen size, and the per-box options live in maps
 * keyed by box id. Most setters write their change to disk at once through saveConfig, savePresets
 * or saveAuth, and presets are copied between the live layout and PresetData objects.
 */
package me.lorderex.mwhud.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public class MWHudConfig {
  /**
   * Resolved once, when the class initializes; each file path below is a child of this folder.
   */
  private static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("mwhud");
  private static final Path CONFIG_PATH = CONFIG_DIR.resolve("config.json");
  private static final Path PRESETS_PATH = CONFIG_DIR.resolve("presets.json");
  private static final Path AUTH_PATH = CONFIG_DIR.resolve("auth.json");
  private static final Path AUTH_KEY_PATH = CONFIG_DIR.resolve("auth.key");
  /**
   * Unlike the other paths, this one sits directly in the config directory. If this file exists,
   * load() migrates it and then deletes it.
   */
  private static final Path LEGACY_PATH = FabricLoader.getInstance().getConfigDir().resolve("mwhud.json");
  /**
   * The instance creators make Gson build objects with their no-arg constructors. A field that is
   * absent from the JSON therefore keeps the value the constructor gives it, while a field written
   * as an explicit null still becomes null.
   */
  private static final Gson GSON = new GsonBuilder().registerTypeAdapter(ConfigData.class, (InstanceCreator<ConfigData>) type -> new ConfigData()).registerTypeAdapter(PresetData.class, (InstanceCreator<PresetData>) type -> new PresetData()).setPrettyPrinting().create();
  /**
   * The live settings that every getter reads and every setter changes; load() and the failure
   * paths replace the whole object.
   */
  private static ConfigData data = new ConfigData();
  /**
   * Kept in insertion order, and the active preset index depends on that order; new presets are
   * always added at the end.
   */
  private static List<PresetData> customPresets = new ArrayList<>();
  private static Map<String, String> authPasswords = new HashMap<>();

  /**
   * Each call returns a new 11-element array, so the caller may change it freely. Index i holds
   * box i+1 and pairs with the same index in the matching Y array.
   */
  public static double[] getMugiwaraDefaultsX() { return new double[] { 0.215625D, 0.7526041666666666D, 0.0D, 0.005208333333333333D, 0.0D, 0.0D, 0.0D, 0.0D, 0.011458333333333333D, 0.011458333333333333D, 0.4197916666666667D }; }
  public static double[] getMugiwaraDefaultsY() { return new double[] { 0.9759481961147086D, 0.9759481961147086D, 0.0018501387604070306D, 0.9583718778908418D, 0.484736355226642D, 0.11655874190564293D, 0.03700277520814061D, 0.08140610545790934D, 0.0018501387604070306D, 0.04625346901017576D, 0.009250693802035153D }; }
  /**
   * The first ten boxes share x = 0.01 while their y rises by 0.04 per box, from 0.01 up to 0.37;
   * box 11 sits at x = 0.42, y = 0.01.
   */
  public static double[] getTopLeftDefaultsX() { return new double[] { 0.01D, 0.01D, 0.01D, 0.01D, 0.01D, 0.01D, 0.01D, 0.01D, 0.01D, 0.01D, 0.42D }; }

  public static double[] getTopLeftDefaultsY() { return new double[] { 0.01D, 0.05D, 0.09D, 0.13D, 0.17D, 0.21D, 0.25D, 0.29D, 0.33D, 0.37D, 0.01D }; }

  /**
   * Pairs with getTopRightDefaultsY, which has the same Y values as the top-left set; only the X
   * values differ.
   */
  public static double[] getTopRightDefaultsX() { return new double[] { 0.005208333333333333D, 0.005208333333333333D, 0.005208333333333333D, 0.005208333333333333D, 0.005208333333333333D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.42D }; }

  public static double[] getTopRightDefaultsY() { return new double[] { 0.01D, 0.05D, 0.09D, 0.13D, 0.17D, 0.21D, 0.25D, 0.29D, 0.33D, 0.37D, 0.01D }; }
  /**
   * Runs in this order: make the folder, handle the legacy file, read config.json, then
   * presets.json, then auth.json. Each file falls back on its own, so a broken presets file does
   * not reset the layout.
   */
  public static void load() {
    File dir = CONFIG_DIR.toFile();
    // The result of mkdirs is ignored here; a later saveConfig reports it if the folder still
    // cannot be made.
    if (!dir.exists()) {
      dir.mkdirs();
    }

    File legacyFile = LEGACY_PATH.toFile();
    // This branch returns early, so presets.json and auth.json are not read. The presets and
    // passwords in memory come only from the migration. The legacy file is deleted even when the
    // migration failed, because migrateFromLegacy catches its own errors and saves defaults
    // instead.
    if (legacyFile.exists()) {
      migrateFromLegacy(legacyFile);
      legacyFile.delete();
      return;
    } 
    File configFile = CONFIG_PATH.toFile();
    if (configFile.exists()) {
      try (Reader reader = new InputStreamReader(new FileInputStream(configFile), StandardCharsets.UTF_8)) {
        // Gson returns null for an empty file. In that case data keeps its current instance and
        // firstRun is left unchanged.
        ConfigData loaded = GSON.fromJson(reader, ConfigData.class);
        if (loaded != null) {
          data = loaded;
          // An explicit null in the JSON overrides the constructor's map. Each one is replaced
          // with an empty map so the getOrDefault lookups below never hit null.
          if (data.boxColors == null) data.boxColors = new HashMap<>(); 
          if (data.boxLabelColors == null) data.boxLabelColors = new HashMap<>(); 
          if (data.boxShapes == null) data.boxShapes = new HashMap<>(); 
          if (data.useServerColor == null) data.useServerColor = new HashMap<>(); 
          if (data.boxHidden == null) data.boxHidden = new HashMap<>(); 
          if (data.anchorMode == null) data.anchorMode = new HashMap<>(); 
          // Only 0 to 4 are accepted; a stored 9 or -1 becomes 2.
          if (data.hudScale < 0 || data.hudScale > 4) data.hudScale = 2; 
        } 
      } catch (Exception e) {
        // The box defaults are not applied here and nothing is saved, so the unreadable file stays
        // on disk until the next saveConfig overwrites it.
        System.err.println("[MWHud] Failed to load config, using defaults: " + e.getMessage());
        data = new ConfigData();
        data.firstRun = true;
      } 
    } else {
      // With no config.json this counts as a first run: the defaults are applied and written out
      // at once, so the next load takes the branch above.
      data = new ConfigData();
      data.firstRun = true;
      applyMugiwaraDefaults();
      saveConfig();
    } 

    File presetsFile = PRESETS_PATH.toFile();
    if (presetsFile.exists()) {
      try (Reader reader = new InputStreamReader(new FileInputStream(presetsFile), StandardCharsets.UTF_8)) {
        PresetListWrapper wrapper = GSON.fromJson(reader, PresetListWrapper.class);
        // A file that parses but has no presets list keeps the current list rather than clearing
        // it.
        if (wrapper != null && wrapper.presets != null) {
          customPresets = wrapper.presets;
        }
      } catch (Exception e) {
        System.err.println("[MWHud] Failed to load presets: " + e.getMessage());
        customPresets = new ArrayList<>();
      } 
    } else {
      customPresets = new ArrayList<>();
    } 

    File authFile = AUTH_PATH.toFile();
    if (authFile.exists()) {
      try (Reader reader = new InputStreamReader(new FileInputStream(authFile), StandardCharsets.UTF_8)) {
        AuthWrapper wrapper = GSON.fromJson(reader, AuthWrapper.class);
        if (wrapper != null && wrapper.passwords != null) {
          authPasswords = wrapper.passwords;
        }
      } catch (Exception e) {
        System.err.println("[MWHud] Failed to load auth: " + e.getMessage());
        authPasswords = new HashMap<>();
      } 
    } else {
      authPasswords = new HashMap<>();
    } 

    System.out.println("[MWHud] Config loaded from: " + CONFIG_DIR);
  }

  /**
   * True after a fresh install, after config.json failed to load, or when the migrated or saved
   * value says so.
   */
  public static boolean isFirstRun() {
    return data.firstRun;
  }

  /**
   * The flag is saved straight away, so it stays cleared on the next start.
   */
  public static void markFirstRunComplete() {
    data.firstRun = false;
    saveConfig();
  }

  /**
   * Writes into data's existing maps with put and does not clear them first. In the shown code it
   * only runs on a freshly built ConfigData. Ids left out of a map fall back to the getters'
   * defaults; for example, pvp has no color entry, so getBoxColor returns the caller's default for
   * it.
   */
  private static void applyMugiwaraDefaults() {
    double[] xDefaults = getMugiwaraDefaultsX();
    double[] yDefaults = getMugiwaraDefaultsY();

    data.hudX1Pct = xDefaults[0]; data.hudY1Pct = yDefaults[0];
    data.hudX2Pct = xDefaults[1]; data.hudY2Pct = yDefaults[1];
    data.hudX3Pct = xDefaults[2]; data.hudY3Pct = yDefaults[2];
    data.hudX4Pct = xDefaults[3]; data.hudY4Pct = yDefaults[3];
    data.hudX5Pct = xDefaults[4]; data.hudY5Pct = yDefaults[4];
    data.hudX6Pct = xDefaults[5]; data.hudY6Pct = yDefaults[5];
    data.hudX7Pct = xDefaults[6]; data.hudY7Pct = yDefaults[6];
    data.hudX8Pct = xDefaults[7]; data.hudY8Pct = yDefaults[7];
    data.hudX9Pct = xDefaults[8]; data.hudY9Pct = yDefaults[8];
    data.hudX10Pct = xDefaults[9]; data.hudY10Pct = yDefaults[9];
    data.hudX11Pct = xDefaults[10]; data.hudY11Pct = yDefaults[10];

    // Shape codes are stored as given; getBoxShape returns 0 for any id not listed here, such as a
    // box that only gets a color.
    data.boxShapes.put("money", 11);
    data.boxShapes.put("mobcoins", 10);
    data.boxShapes.put("fly", 3);
    data.boxShapes.put("blocks", 10);
    data.boxShapes.put("pvp", 2);
    data.boxShapes.put("envoy", 3);
    data.boxShapes.put("key4all", 3);
    data.boxShapes.put("partykey", 3);
    data.boxShapes.put("ping", 3);
    data.boxShapes.put("online", 3);
    data.boxShapes.put("servertitle", 3);

    data.boxColors.put("money", "Green");
    data.boxColors.put("mobcoins", "Gold");
    data.boxColors.put("fly", "Cyan");
    data.boxColors.put("blocks", "Yellow");
    data.boxColors.put("envoy", "Orange");
    data.boxColors.put("key4all", "Purple");
    data.boxColors.put("partykey", "Pink");
    data.boxColors.put("ping", "Yellow");
    data.boxColors.put("online", "Yellow");

    data.boxLabelColors.put("money", "Grey");
    data.boxLabelColors.put("mobcoins", "Grey");
    data.boxLabelColors.put("blocks", "Grey");

    data.useServerColor.put("money", true);
    data.useServerColor.put("mobcoins", true);
    data.useServerColor.put("blocks", true);
    data.useServerColor.put("fly", true);
    data.useServerColor.put("envoy", true);
    data.useServerColor.put("key4all", true);
    data.useServerColor.put("partykey", true);
    data.useServerColor.put("ping", true);
    data.useServerColor.put("online", true);

    data.activePresetIndex = 0;
    // 2 is the same value the range checks fall back to.
    data.hudScale = 2;

    data.anchorMode.put("money", "CENTER");
    data.anchorMode.put("mobcoins", "CENTER");
    data.anchorMode.put("fly", "RIGHT");
    data.anchorMode.put("blocks", "RIGHT");
    data.anchorMode.put("envoy", "RIGHT");
    data.anchorMode.put("key4all", "RIGHT");
    data.anchorMode.put("partykey", "RIGHT");
    data.anchorMode.put("pvp", "LEFT");
    data.anchorMode.put("ping", "LEFT");
    data.anchorMode.put("online", "LEFT");
  }

  @SuppressWarnings("unchecked")
  private static void migrateFromLegacy(File legacyFile) {
    System.out.println("[MWHud] Migrating from legacy mwhud.json to separate files...");

    try(Reader reader = new InputStreamReader(new FileInputStream(legacyFile), StandardCharsets.UTF_8)) {
        Type legacyType = new MapTypeToken().getType();
        Map<String, Object> raw = GSON.fromJson(reader, legacyType);
        if (raw != null) {
          // Gson reads numbers into untyped maps as Double, which is why these checks test for
          // Number and convert with intValue. The scale is not clamped here; getHudScale corrects
          // it when it is read.
          if (raw.get("hudScale") instanceof Number) data.hudScale = ((Number)raw.get("hudScale")).intValue(); 
          if (raw.get("hudsVisible") instanceof Boolean) data.hudsVisible = (Boolean)raw.get("hudsVisible"); 
          if (raw.get("firstRun") instanceof Boolean) data.firstRun = (Boolean)raw.get("firstRun"); 
          if (raw.get("activePresetIndex") instanceof Number) data.activePresetIndex = ((Number)raw.get("activePresetIndex")).intValue(); 
          // A missing coordinate becomes 0.0, so that box lands at the top-left edge.
          data.hudX1Pct = getDouble(raw, "hudX1Pct");
          data.hudY1Pct = getDouble(raw, "hudY1Pct");
          data.hudX2Pct = getDouble(raw, "hudX2Pct");
          data.hudY2Pct = getDouble(raw, "hudY2Pct");
          data.hudX3Pct = getDouble(raw, "hudX3Pct");
          data.hudY3Pct = getDouble(raw, "hudY3Pct");
          data.hudX4Pct = getDouble(raw, "hudX4Pct");
          data.hudY4Pct = getDouble(raw, "hudY4Pct");
          data.hudX5Pct = getDouble(raw, "hudX5Pct");
          data.hudY5Pct = getDouble(raw, "hudY5Pct");
          data.hudX6Pct = getDouble(raw, "hudX6Pct");
          data.hudY6Pct = getDouble(raw, "hudY6Pct");
          data.hudX7Pct = getDouble(raw, "hudX7Pct");
          data.hudY7Pct = getDouble(raw, "hudY7Pct");
          data.hudX8Pct = getDouble(raw, "hudX8Pct");
          data.hudY8Pct = getDouble(raw, "hudY8Pct");
          data.hudX9Pct = getDouble(raw, "hudX9Pct");
          data.hudY9Pct = getDouble(raw, "hudY9Pct");
          data.hudX10Pct = getDouble(raw, "hudX10Pct");
          data.hudY10Pct = getDouble(raw, "hudY10Pct");
          data.hudX11Pct = getDouble(raw, "hudX11Pct");
          data.hudY11Pct = getDouble(raw, "hudY11Pct");
          // These replace data's maps outright. Entries with the wrong value type are dropped; for
          // example, "money": 5 inside boxColors is skipped.
          data.boxColors = getStringMap(raw, "boxColors");
          data.boxLabelColors = getStringMap(raw, "boxLabelColors");
          data.useServerColor = getBoolMap(raw, "useServerColor");
          data.boxHidden = getBoolMap(raw, "boxHidden");
          data.anchorMode = getStringMap(raw, "anchorMode");
          data.boxShapes = getIntMap(raw, "boxShapes");
          // Presets are added to the list that already exists in memory, so anything added before
          // a failure stays there.
          if (raw.get("customPresets") instanceof List) {
            List<Object> rawPresets = (List<Object>)raw.get("customPresets");
            for (Object obj : rawPresets) {
              if (obj instanceof Map) {
                Map<String, Object> pm = (Map<String, Object>)obj;
                PresetData preset = new PresetData();
                // A preset without a string name gets "My-Preset"; the other fields follow the
                // same rules as the main config.
                preset.name = getString(pm, "name", "My-Preset");
                preset.x1 = getDouble(pm, "x1");
                preset.y1 = getDouble(pm, "y1");
                preset.x2 = getDouble(pm, "x2");
                preset.y2 = getDouble(pm, "y2");
                preset.x3 = getDouble(pm, "x3");
                preset.y3 = getDouble(pm, "y3");
                preset.x4 = getDouble(pm, "x4");
                preset.y4 = getDouble(pm, "y4");
                preset.x5 = getDouble(pm, "x5");
                preset.y5 = getDouble(pm, "y5");
                preset.x6 = getDouble(pm, "x6");
                preset.y6 = getDouble(pm, "y6");
                preset.x7 = getDouble(pm, "x7");
                preset.y7 = getDouble(pm, "y7");
                preset.x8 = getDouble(pm, "x8");
                preset.y8 = getDouble(pm, "y8");
                preset.x9 = getDouble(pm, "x9");
                preset.y9 = getDouble(pm, "y9");
                preset.x10 = getDouble(pm, "x10");
                preset.y10 = getDouble(pm, "y10");
                preset.x11 = getDouble(pm, "x11");
                preset.y11 = getDouble(pm, "y11");
                preset.colors = getStringMap(pm, "colors");
                preset.labelColors = getStringMap(pm, "labelColors");
                preset.shapes = getIntMap(pm, "shapes");
                preset.hidden = getBoolMap(pm, "hidden");
                preset.serverColor = getBoolMap(pm, "serverColor");
                preset.anchorMode = getStringMap(pm, "anchorMode");
                customPresets.add(preset);
              } 
            } 
          } 
          // Only string values are kept, and they are added into the existing password map rather
          // than replacing it.
          if (raw.get("authPasswords") instanceof Map) {
            Map<String, Object> rawAuth = (Map<String, Object>)raw.get("authPasswords");
            for (Map.Entry<String, Object> entry : rawAuth.entrySet()) {
              if (entry.getValue() instanceof String)
                authPasswords.put(entry.getKey(), (String)entry.getValue()); 
            } 
          } 
        } 
    } catch (Exception e) {
      System.err.println("[MWHud] Legacy migration failed, using defaults: " + e.getMessage());
      e.printStackTrace();
      data = new ConfigData();
      data.firstRun = true;
      applyMugiwaraDefaults();
    } 

    // All three files are written even after a failure, so the next start finds config.json and
    // skips migration.
    saveConfig();
    savePresets();
    saveAuth();

    System.out.println("[MWHud] Migration complete. Legacy file will be deleted.");
  }

  /**
   * Returns 0.0 when the key is missing or the value is not a number; a whole number such as 1
   * becomes 1.0.
   */
  private static double getDouble(Map<String, Object> map, String key) {
    Object val = map.get(key);
    if (val instanceof Number) return ((Number)val).doubleValue(); 
    return 0.0D;
  }

  private static String getString(Map<String, Object> map, String key, String defaultVal) {
    Object val = map.get(key);
    return (val instanceof String) ? (String)val : defaultVal;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, String> getStringMap(Map<String, Object> map, String key) {
    // Always returns a new, non-null map. Keys are turned into strings and entries whose value is
    // not a String are skipped.
    Map<String, String> result = new HashMap<>();
    if (map.get(key) instanceof Map) {
      Map<Object, Object> rawMap = (Map<Object, Object>)map.get(key);
      for (Map.Entry<Object, Object> entry : rawMap.entrySet()) {
        if (entry.getValue() instanceof String)
          result.put(entry.getKey().toString(), (String)entry.getValue()); 
      } 
    } 
    return result;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Boolean> getBoolMap(Map<String, Object> map, String key) {
    Map<String, Boolean> result = new HashMap<>();
    if (map.get(key) instanceof Map) {
      Map<Object, Object> rawMap = (Map<Object, Object>)map.get(key);
      for (Map.Entry<Object, Object> entry : rawMap.entrySet()) {
        if (entry.getValue() instanceof Boolean)
          result.put(entry.getKey().toString(), (Boolean)entry.getValue()); 
      } 
    } 
    return result;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Integer> getIntMap(Map<String, Object> map, String key) {
    Map<String, Integer> result = new HashMap<>();
    if (map.get(key) instanceof Map) {
      Map<Object, Object> rawMap = (Map<Object, Object>)map.get(key);
      for (Map.Entry<Object, Object> entry : rawMap.entrySet()) {
        if (entry.getValue() instanceof Number)
          result.put(entry.getKey().toString(), ((Number)entry.getValue()).intValue()); 
      } 
    } 
    return result;
  }

  /**
   * Overwrites the whole file on every call. Errors are printed and swallowed, so callers cannot
   * tell whether the save succeeded.
   */
  public static void saveConfig() {
    File dir = CONFIG_DIR.toFile();
    // mkdirs is only tried when the folder is missing; if it cannot be made, the method returns
    // without writing.
    if (!dir.exists() && !dir.mkdirs()) {
      System.err.println("[MWHud] Failed to create config directory");
      return;
    } 
    try(Writer writer = new OutputStreamWriter(new FileOutputStream(CONFIG_PATH.toFile()), StandardCharsets.UTF_8)) {
        GSON.toJson(data, writer);
    } catch (Exception e) {
      System.err.println("[MWHud] Failed to save config: " + e.getMessage());
    } 
  }
  /**
   * Unlike saveConfig, this returns with no message when the folder cannot be made.
   */
  private static void savePresets() {
    File dir = CONFIG_DIR.toFile();
    if (!dir.exists() && !dir.mkdirs())
      return;  try(Writer writer = new OutputStreamWriter(new FileOutputStream(PRESETS_PATH.toFile()), StandardCharsets.UTF_8)) {
        PresetListWrapper wrapper = new PresetListWrapper();
        wrapper.presets = customPresets;
        GSON.toJson(wrapper, writer);
    } catch (Exception e) {
      System.err.println("[MWHud] Failed to save presets: " + e.getMessage());
    } 
  }
  private static void saveAuth() {
    File dir = CONFIG_DIR.toFile();
    if (!dir.exists() && !dir.mkdirs())
      return;  try(Writer writer = new OutputStreamWriter(new FileOutputStream(AUTH_PATH.toFile()), StandardCharsets.UTF_8)) {
        AuthWrapper wrapper = new AuthWrapper();
        wrapper.passwords = authPasswords;
        GSON.toJson(wrapper, writer);
    } catch (Exception e) {
      System.err.println("[MWHud] Failed to save auth: " + e.getMessage());
    } 
  }

  /**
   * Writes all three JSON files; the key file is written only by newAuthKey.
   */
  public static void save() {
    saveConfig();
    savePresets();
    saveAuth();
  }

  public static int getHudScale() {
    // An out-of-range value is corrected in memory only and is not saved until some other change
    // writes the config.
    if (data.hudScale < 0 || data.hudScale > 4) data.hudScale = 2; 
    return data.hudScale;
  }

  public static void setHudScale(int hudScale) {
    // An out-of-range request is stored as 2; for example, setHudScale(7) saves a scale of 2.
    if (hudScale < 0 || hudScale > 4) hudScale = 2; 
    data.hudScale = hudScale;
    saveConfig();
  }

  /**
   * Scales the stored fraction by the given screen size and truncates toward zero. For example,
   * 0.215625 gives 414 at a width of 1920 and 276 at a width of 1280, so a box keeps its relative
   * place when the window is resized.
   */
  public static int getHudX1(int s) { return (int)(data.hudX1Pct * s); }
  public static int getHudY1(int s) { return (int)(data.hudY1Pct * s); }
  public static int getHudX2(int s) { return (int)(data.hudX2Pct * s); }
  public static int getHudY2(int s) { return (int)(data.hudY2Pct * s); }
  public static int getHudX3(int s) { return (int)(data.hudX3Pct * s); }
  public static int getHudY3(int s) { return (int)(data.hudY3Pct * s); }
  public static int getHudX4(int s) { return (int)(data.hudX4Pct * s); }
  public static int getHudY4(int s) { return (int)(data.hudY4Pct * s); }
  public static int getHudX5(int s) { return (int)(data.hudX5Pct * s); }
  public static int getHudY5(int s) { return (int)(data.hudY5Pct * s); }
  public static int getHudX6(int s) { return (int)(data.hudX6Pct * s); }
  public static int getHudY6(int s) { return (int)(data.hudY6Pct * s); }
  public static int getHudX7(int s) { return (int)(data.hudX7Pct * s); }
  public static int getHudY7(int s) { return (int)(data.hudY7Pct * s); }
  public static int getHudX8(int s) { return (int)(data.hudX8Pct * s); }
  public static int getHudY8(int s) { return (int)(data.hudY8Pct * s); }
  public static int getHudX9(int s) { return (int)(data.hudX9Pct * s); }
  public static int getHudY9(int s) { return (int)(data.hudY9Pct * s); }
  public static int getHudX10(int s) { return (int)(data.hudX10Pct * s); }
  public static int getHudY10(int s) { return (int)(data.hudY10Pct * s); }
  public static int getHudX11(int s) { return (int)(data.hudX11Pct * s); }
  public static int getHudY11(int s) { return (int)(data.hudY11Pct * s); }

  /**
   * Turns a pixel position back into fractions of the given screen size and saves at once; x = 414
   * with sw = 1920 stores 0.215625. The Y value is divided by sh and the X value by sw, so the
   * argument order matters.
   */
  public static void setHudPosition1(int x, int y, int sw, int sh) { data.hudX1Pct = (double) x / sw; data.hudY1Pct = (double) y / sh; saveConfig(); }
  public static void setHudPosition2(int x, int y, int sw, int sh) { data.hudX2Pct = (double) x / sw; data.hudY2Pct = (double) y / sh; saveConfig(); }
  public static void setHudPosition3(int x, int y, int sw, int sh) { data.hudX3Pct = (double) x / sw; data.hudY3Pct = (double) y / sh; saveConfig(); }
  public static void setHudPosition4(int x, int y, int sw, int sh) { data.hudX4Pct = (double) x / sw; data.hudY4Pct = (double) y / sh; saveConfig(); }
  public static void setHudPosition5(int x, int y, int sw, int sh) { data.hudX5Pct = (double) x / sw; data.hudY5Pct = (double) y / sh; saveConfig(); }
  public static void setHudPosition6(int x, int y, int sw, int sh) { data.hudX6Pct = (double) x / sw; data.hudY6Pct = (double) y / sh; saveConfig(); }
  public static void setHudPosition7(int x, int y, int sw, int sh) { data.hudX7Pct = (double) x / sw; data.hudY7Pct = (double) y / sh; saveConfig(); }
  public static void setHudPosition8(int x, int y, int sw, int sh) { data.hudX8Pct = (double) x / sw; data.hudY8Pct = (double) y / sh; saveConfig(); }
  public static void setHudPosition9(int x, int y, int sw, int sh) { data.hudX9Pct = (double) x / sw; data.hudY9Pct = (double) y / sh; saveConfig(); }
  public static void setHudPosition10(int x, int y, int sw, int sh) { data.hudX10Pct = (double) x / sw; data.hudY10Pct = (double) y / sh; saveConfig(); }
  public static void setHudPosition11(int x, int y, int sw, int sh) { data.hudX11Pct = (double) x / sw; data.hudY11Pct = (double) y / sh; saveConfig(); }

  /**
   * The caller supplies the fallback used when the box has no saved color.
   */
  public static String getBoxColor(String id, String def) { return data.boxColors.getOrDefault(id, def); }

  /**
   * Picking a color also turns server color off for that box, so the chosen color takes effect.
   */
  public static void setBoxColor(String id, String color) { data.boxColors.put(id, color); data.useServerColor.put(id, false); saveConfig(); }

  public static String getLabelColor(String id, String def) { return data.boxLabelColors.getOrDefault(id, def); }

  public static void setLabelColor(String id, String color) { data.boxLabelColors.put(id, color); saveConfig(); }

  /**
   * The saved custom color stays in the map, so turning server color off again brings it back.
   */
  public static void resetToServerColor(String id) { data.useServerColor.put(id, true); saveConfig(); }

  /**
   * A box with no entry does not use the server color.
   */
  public static boolean isUsingServerColor(String id) { return data.useServerColor.getOrDefault(id, false); }

  public static void setUseServerColor(String id, boolean use) { data.useServerColor.put(id, use); saveConfig(); }
  /**
   * A box with no saved shape gets 0.
   */
  public static int getBoxShape(String id) { return data.boxShapes.getOrDefault(id, 0); }
  public static void setBoxShape(String id, int shape) { data.boxShapes.put(id, shape); saveConfig(); }
  public static boolean isBoxHidden(String id) { return data.boxHidden.getOrDefault(id, false); }
  public static void setBoxHidden(String id, boolean hidden) { data.boxHidden.put(id, hidden); saveConfig(); }
  public static boolean isHudsVisible() { return data.hudsVisible; }
  public static void setHudsVisible(boolean visible) { data.hudsVisible = visible; saveConfig(); }
  /**
   * The index counts built-in presets before the custom list, as deleteCustomPreset's arithmetic
   * shows. The setter does no range check.
   */
  public static int getActivePresetIndex() { return data.activePresetIndex; }
  public static void setActivePresetIndex(int index) { data.activePresetIndex = index; saveConfig(); }
  /**
   * Returns the live map: changes made through it reach disk only through setAuthPasswords or
   * save().
   */
  public static Map<String, String> getAuthPasswords() { if (authPasswords == null) authPasswords = new HashMap<>();  return authPasswords; }
  /**
   * Stores the caller's map itself, not a copy, so later changes to that map show up in the next
   * save.
   */
  public static void setAuthPasswords(Map<String, String> passwords) { authPasswords = passwords; saveAuth(); }
  /**
   * The key that auth.json is encrypted with, made on this machine and kept in auth.key; null when
   * there is none yet.
   */
  public static byte[] getAuthKey() {
    // Any read error gives null as well, the same result as a missing file.
    try { return Files.readAllBytes(AUTH_KEY_PATH); } catch (Exception e) { return null; }
  }
  /**
   * A new random key, written to auth.key; null when it cannot be written.
   */
  public static byte[] newAuthKey() {
    // 32 random bytes from SecureRandom. Files.write creates or truncates the file, so any earlier
    // key in it is replaced.
    byte[] key = new byte[32];
    new SecureRandom().nextBytes(key);
    try { Files.createDirectories(CONFIG_DIR); Files.write(AUTH_KEY_PATH, key); return key; }
    catch (Exception e) { System.err.println("[MWHud] Failed to save auth key: " + e.getMessage()); return null; }
  }

  /**
   * Returns the live list; changes made through it are saved only by a later savePresets call,
   * which save() includes.
   */
  public static List<PresetData> getCustomPresets() { return customPresets; }

  /**
   * Both arrays need at least 11 entries or an ArrayIndexOutOfBoundsException is thrown. The maps
   * are copied entry by entry, so later changes to the caller's maps do not affect the preset.
   * Anchor modes come from the current config, not from a parameter.
   */
  public static void saveCurrentAsPreset(String name, double[] xPcts, double[] yPcts, Map<String, String> colors, Map<String, String> labelColors, Map<String, Integer> shapes, Map<String, Boolean> hidden, Map<String, Boolean> serverColor) {
    PresetData preset = new PresetData();
    preset.name = name;
    preset.x1 = xPcts[0]; preset.y1 = yPcts[0];
    preset.x2 = xPcts[1]; preset.y2 = yPcts[1];
    preset.x3 = xPcts[2]; preset.y3 = yPcts[2];
    preset.x4 = xPcts[3]; preset.y4 = yPcts[3];
    preset.x5 = xPcts[4]; preset.y5 = yPcts[4];
    preset.x6 = xPcts[5]; preset.y6 = yPcts[5];
    preset.x7 = xPcts[6]; preset.y7 = yPcts[6];
    preset.x8 = xPcts[7]; preset.y8 = yPcts[7];
    preset.x9 = xPcts[8]; preset.y9 = yPcts[8];
    preset.x10 = xPcts[9]; preset.y10 = yPcts[9];
    preset.x11 = xPcts[10]; preset.y11 = yPcts[10];
    preset.colors.putAll(colors);
    preset.labelColors.putAll(labelColors);
    preset.shapes.putAll(shapes);
    preset.hidden.putAll(hidden);
    preset.serverColor.putAll(serverColor);
    preset.anchorMode.putAll(getCurrentAnchorMode());
    // Added at the end, so its combined index is the built-in count plus the number of custom
    // presets before the call.
    customPresets.add(preset);
    savePresets();
  }

  /**
   * index is the position in the custom list alone; an index outside that list does nothing.
   */
  public static void deleteCustomPreset(int index) {
    if (index >= 0 && index < customPresets.size()) {
      customPresets.remove(index);
      // Preset indexes count 3 built-in entries ahead of the custom list. An active preset after
      // the deleted one moves down with it; a deleted active preset resets to 0. For example,
      // with 2 custom presets left the valid indexes are 0 to 4, and an active index of 5 or more
      // resets to 0.
      int deletedKey = MWHudClient.BUILT_IN_PRESET_NAMES.length + index;
      if (data.activePresetIndex == deletedKey) { data.activePresetIndex = 0; }
      else if (data.activePresetIndex > deletedKey) { data.activePresetIndex--; }
      int currentKeys = MWHudClient.BUILT_IN_PRESET_NAMES.length + customPresets.size();
      if (data.activePresetIndex >= currentKeys) { data.activePresetIndex = 0; }
      saveConfig();
      savePresets();
    } 
  }

  /**
   * Replaces the whole layout and every per-box map. The maps are cleared and refilled in place,
   * so the same map objects stay in data. Scale, visibility and the active index are left
   * unchanged.
   */
  public static void applyCustomPreset(PresetData p) {
    data.hudX1Pct = p.x1; data.hudY1Pct = p.y1;
    data.hudX2Pct = p.x2; data.hudY2Pct = p.y2;
    data.hudX3Pct = p.x3; data.hudY3Pct = p.y3;
    data.hudX4Pct = p.x4; data.hudY4Pct = p.y4;
    data.hudX5Pct = p.x5; data.hudY5Pct = p.y5;
    data.hudX6Pct = p.x6; data.hudY6Pct = p.y6;
    data.hudX7Pct = p.x7; data.hudY7Pct = p.y7;
    data.hudX8Pct = p.x8; data.hudY8Pct = p.y8;
    data.hudX9Pct = p.x9; data.hudY9Pct = p.y9;
    data.hudX10Pct = p.x10; data.hudY10Pct = p.y10;
    data.hudX11Pct = p.x11; data.hudY11Pct = p.y11;
    data.boxColors.clear(); data.boxColors.putAll(p.colors);
    // A preset whose label colors or anchor modes are null leaves these maps empty, so those boxes
    // fall back to the getters' defaults.
    data.boxLabelColors.clear(); data.boxLabelColors.putAll((p.labelColors != null) ? p.labelColors : new HashMap<>());
    data.boxShapes.clear(); data.boxShapes.putAll(p.shapes);
    data.boxHidden.clear(); data.boxHidden.putAll(p.hidden);
    data.useServerColor.clear(); data.useServerColor.putAll(p.serverColor);
    data.anchorMode.clear();
    data.anchorMode.putAll(p.anchorMode != null ? p.anchorMode : new HashMap<>());
    saveConfig();
  }

  /**
   * Only positions change; colors, shapes, anchors and the other box options stay as they are.
   */
  public static void applyPositionPreset(double[] xPcts, double[] yPcts) {
    data.hudX1Pct = xPcts[0]; data.hudY1Pct = yPcts[0];
    data.hudX2Pct = xPcts[1]; data.hudY2Pct = yPcts[1];
    data.hudX3Pct = xPcts[2]; data.hudY3Pct = yPcts[2];
    data.hudX4Pct = xPcts[3]; data.hudY4Pct = yPcts[3];
    data.hudX5Pct = xPcts[4]; data.hudY5Pct = yPcts[4];
    data.hudX6Pct = xPcts[5]; data.hudY6Pct = yPcts[5];
    data.hudX7Pct = xPcts[6]; data.hudY7Pct = yPcts[6];
    data.hudX8Pct = xPcts[7]; data.hudY8Pct = yPcts[7];
    data.hudX9Pct = xPcts[8]; data.hudY9Pct = yPcts[8];
    data.hudX10Pct = xPcts[9]; data.hudY10Pct = yPcts[9];
    data.hudX11Pct = xPcts[10]; data.hudY11Pct = yPcts[10];
    saveConfig();
  }

  /**
   * Returns a new array in box order each call, the same order applyPositionPreset and
   * saveCurrentAsPreset read, so the values can be fed straight back into them.
   */
  public static double[] getCurrentXPcts() {
    return new double[] { data.hudX1Pct, data.hudX2Pct, data.hudX3Pct, data.hudX4Pct, data.hudX5Pct, data.hudX6Pct, data.hudX7Pct, data.hudX8Pct, data.hudX9Pct, data.hudX10Pct, data.hudX11Pct };
  }

  public static double[] getCurrentYPcts() {
    return new double[] { data.hudY1Pct, data.hudY2Pct, data.hudY3Pct, data.hudY4Pct, data.hudY5Pct, data.hudY6Pct, data.hudY7Pct, data.hudY8Pct, data.hudY9Pct, data.hudY10Pct, data.hudY11Pct };
  }

  /**
   * These getters return copies, so callers can change the result without touching the stored
   * settings.
   */
  public static Map<String, String> getCurrentColors() { return new HashMap<>(data.boxColors); }

  public static Map<String, String> getCurrentLabelColors() { return new HashMap<>(data.boxLabelColors); }

  public static Map<String, Integer> getCurrentShapes() { return new HashMap<>(data.boxShapes); }

  public static Map<String, Boolean> getCurrentHidden() { return new HashMap<>(data.boxHidden); }

  public static Map<String, Boolean> getCurrentServerColor() { return new HashMap<>(data.useServerColor); }
  /**
   * A box with no saved mode counts as LEFT.
   */
  public static String getAnchorMode(String id) { return data.anchorMode.getOrDefault(id, "LEFT"); }
  public static void setAnchorMode(String id, String mode) { data.anchorMode.put(id, mode); saveConfig(); }
  /**
   * A stored mode other than LEFT, RIGHT or CENTER makes all three of these checks return false.
   */
  public static boolean isAnchorLeft(String id) { return "LEFT".equals(data.anchorMode.getOrDefault(id, "LEFT")); }
  public static boolean isAnchorRight(String id) { return "RIGHT".equals(data.anchorMode.getOrDefault(id, "LEFT")); }
  public static boolean isAnchorCenter(String id) { return "CENTER".equals(data.anchorMode.getOrDefault(id, "LEFT")); }
  public static Map<String, String> getCurrentAnchorMode() { return new HashMap<>(data.anchorMode); }
}
