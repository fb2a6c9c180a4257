/*
 * Keeps login passwords per server and player in a static in-memory map, and sends a saved one as
 * a login command after joining a server. loadPasswords fills the map from MWHudConfig and
 * decrypts each value with cipherKey. savePassword and deletePassword change the map, then
 * savePasswords writes every entry back encrypted. onJoinServer looks up the current server and
 * player and hands any match to a background thread. After one second, that thread sends the
 * command through the client's execute. Lookups find nothing until loadPasswords has run, because
 * the map starts empty.
 */
package me.lorderex.mwhud.client;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class AuthHelper {

    // 存储多个服务器密码的Map：Key为 "服务器地址_玩家名称"，Value为密码（内存中为明文）
    private static final Map<String, String> serverPasswords = new HashMap<>();
    /**
     * Holds the result of getCurrentServerAddress from the last onJoinServer call, or null if that
     * call returned null.
     */
    private static String currentServerAddress = null;
    /**
     * Cleared on each join and set just before the send on the execute thread, so a delayed task
     * sends nothing if another already sent since the last reset.
     */
    private static boolean loginAttempted = false; // 标记是否已尝试登录

    // 旧版本内置的密钥：只用来读取还没有 auth.key 时保存的密码
    private static final String ENCRYPTION_KEY = "PLACEHOLDER-KEY-PLACEHOLDER-KEY!"; // 32字符的密钥
    // 当前使用的密钥：本机随机生成，保存在 auth.key 中，不随模组分发
    private static byte[] cipherKey = ENCRYPTION_KEY.getBytes(StandardCharsets.UTF_8);

    /**
     * 生成存储用的服务器密码Key：服务器地址 + 玩家名称
     */
    private static String getStorageKey(String serverAddress, String playerName) {
        // For server "host" and player "p1" the key is "host_p1"; AuthScreen splits stored keys
        // back apart at the first underscore.
        return serverAddress + "_" + playerName;
    }

    /**
     * 从配置文件加载所有保存的密码（解密）
     * 还没有 auth.key 时用旧的内置密钥读取，然后生成本机密钥并用它重新加密保存
     */
    public static void loadPasswords() {
        serverPasswords.clear();
        byte[] key = MWHudConfig.getAuthKey();
        // A null key from MWHudConfig means no auth.key exists yet, so the stored entries are read
        // with the bytes of the built-in ENCRYPTION_KEY.
        cipherKey = (key != null) ? key : ENCRYPTION_KEY.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> entry : MWHudConfig.getAuthPasswords().entrySet()) {
            // decrypt returns its input unchanged when an exception occurs, so an entry it cannot
            // read is kept as its stored text.
            String decryptedPassword = decrypt(entry.getValue());
            serverPasswords.put(entry.getKey(), decryptedPassword);
        }
        // Runs only when no key existed. The assignment inside the condition asks for a new key;
        // if one comes back, every entry just read is re-encrypted with it. If newAuthKey returns
        // null, the built-in key stays in use.
        if (key == null && (key = MWHudConfig.newAuthKey()) != null) {
            cipherKey = key;
            // Skipped when nothing was loaded, so an empty map is not written out.
            if (!serverPasswords.isEmpty()) savePasswords();
        }
    }

    /**
     * 保存所有密码到配置文件（加密）
     */
    public static void savePasswords() {
        // A separate map receives the ciphertext, so serverPasswords keeps plaintext values in
        // memory.
        Map<String, String> encryptedPasswords = new HashMap<>();
        for (Map.Entry<String, String> entry : serverPasswords.entrySet()) {
            String encryptedPassword = encrypt(entry.getValue());
            encryptedPasswords.put(entry.getKey(), encryptedPassword);
        }
        MWHudConfig.setAuthPasswords(encryptedPasswords);
    }

    /**
     * 获取当前服务器地址
     */
    public static String getCurrentServerAddress() {
        class_310 client = class_310.method_1551();
        if (client.method_1558() != null) {
            // Null when method_1558 returns null, in which case onJoinServer skips auto-login and
            // AuthScreen shows its fallback label.
            return client.method_1558().field_3761;
        }
        return null;
    }

    /**
     * 获取当前玩家名称
     */
    public static String getCurrentPlayerName() {
        class_310 client = class_310.method_1551();
        if (client.method_1548() != null) {
            return client.method_1548().method_1676();
        }
        return null;
    }

    /**
     * 获取指定服务器和玩家的保存密码
     * @return 密码字符串，如果不存在则返回 null
     */
    public static String getPassword(String serverAddress, String playerName) {
        String key = getStorageKey(serverAddress, playerName);
        return serverPasswords.get(key);
    }

    /**
     * 当玩家加入服务器时调用
     * 检查当前服务器是否有保存的密码，如果有则尝试自动登录
     */
    public static void onJoinServer() {
        // 重置登录标志，确保每次加入服务器都能重新尝试自动登录
        loginAttempted = false;

        // 获取当前服务器和玩家信息
        currentServerAddress = getCurrentServerAddress();
        String currentPlayer = getCurrentPlayerName();

        // Both values must be present, otherwise no stored password is looked up for this join.
        if (currentServerAddress != null && currentPlayer != null) {
            // 检查是否有保存的密码
            String password = getPassword(currentServerAddress, currentPlayer);
            if (password != null) {
                // 延迟发送登录指令（服务器加载完成后）
                scheduleAutoLogin(password);
            }
        }
    }

    /**
     * 安排自动登录（延迟1秒执行）
     */
    private static void scheduleAutoLogin(String password) {
        // The one-second sleep runs on a new thread so the caller is not held up; the send itself
        // is passed back through client.execute.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
                class_310 client = class_310.method_1551();
                // 在客户端主线程上检查并发送登录指令
                if (client != null) client.execute(() -> {
                    // If field_1724 is still null when the task runs, nothing is sent and no retry
                    // is scheduled.
                    if (client.field_1724 != null && !loginAttempted) {
                        loginAttempted = true;
                        client.field_1724.field_3944.method_45730("login " + password);
                        System.out.println("[MWHud] Auto-login sent for: " + client.method_1548().method_1676());
                    }
                });
            } catch (InterruptedException e) {
                // An interrupted sleep prints the trace, and no command is sent.
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 保存或更新密码
     */
    public static void savePassword(String serverAddress, String playerName, String password) {
        // Null or blank passwords leave both the map and the config untouched; any other value is
        // stored exactly as given, without trimming.
        if (password != null && !password.trim().isEmpty()) {
            String key = getStorageKey(serverAddress, playerName);
            serverPasswords.put(key, password);
            savePasswords();
        }
    }

    /**
     * 删除指定服务器和玩家的密码
     */
    public static void deletePassword(String serverAddress, String playerName) {
        String key = getStorageKey(serverAddress, playerName);
        // Removing a key that is not there still rewrites the config.
        serverPasswords.remove(key);
        savePasswords();
    }

    /**
     * 检查是否存在密码
     */
    public static boolean hasPassword(String serverAddress, String playerName) {
        String key = getStorageKey(serverAddress, playerName);
        return serverPasswords.containsKey(key);
    }

    // 获取所有保存的密码（用于UI显示）
    public static Map<String, String> getAllPasswords() {
        // Returns a copy, so callers can keep iterating it while entries are added or removed.
        return new HashMap<>(serverPasswords);
    }

    /**
     * 加密字符串
     */
    private static String encrypt(String plainText) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(cipherKey, "AES");
            // Builds a new Cipher on each call from the current cipherKey; Base64 output lets the
            // result sit in a JSON string value.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encryptedBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the input string is returned as is.
            return plainText;
        }
    }

    /**
     * 解密字符串
     */
    private static String decrypt(String encryptedText) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(cipherKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return encryptedText;
        }
    }
}
