/*
 * Shows a screen listing every saved password entry from AuthHelper with the passwords masked. The
 * user can save a password for the current server and player, or delete any entry. initMainPanel
 * builds the layout from scratch and reads a fresh copy of the passwords each time; rebuildButtons
 * calls method_37067 and then initMainPanel whenever data or scroll position changes. Between
 * rebuilds only listScrollOffset and the two cached names persist. method_25394 draws the
 * backdrop, title and empty-list hint each frame before delegating to the superclass.
 */
package me.lorderex.mwhud.client;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class AuthScreen extends class_437 {

    /**
     * Used only for the Close button's width.
     */
    private static final int BTN_W = 220;
    private static final int BTN_H = 20;
    private static final int BTN_GAP = 3;

    /**
     * A new field is created on each rebuild; the Save handler reads whichever instance this field
     * points to when clicked.
     */
    private class_342 passwordField;

    public AuthScreen() {
        super(class_2561.method_43470("Password Management"));
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public boolean method_25422() { return true; }

    /**
     * Index into the key array of the first row shown.
     */
    private int listScrollOffset = 0;
    private static final int ROW_H = 24;
    /**
     * With 8 entries, the offset can range from 0 to 3.
     */
    private static final int LIST_VISIBLE = 5; // 最多显示条数

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int total = AuthHelper.getAllPasswords().size();
        // With 7 saved entries maxScroll is 2, so the wheel shows rows 0–4, 1–5 or 2–6; with 5 or
        // fewer it stays 0.
        int maxScroll = Math.max(0, total - LIST_VISIBLE);
        // A negative vertical amount moves down the list and a positive one moves up; zero changes
        // nothing. A rebuild happens only when the offset actually moves.
        if (verticalAmount < 0) {
            if (listScrollOffset < maxScroll) { listScrollOffset++; rebuildButtons(); }
        } else if (verticalAmount > 0) {
            if (listScrollOffset > 0) { listScrollOffset--; rebuildButtons(); }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    protected void method_25426() {
        this.method_37067();
        // 刷新服务器地址和玩家名称
        this.currentServer = AuthHelper.getCurrentServerAddress();
        this.currentPlayer = AuthHelper.getCurrentPlayerName();
        // Null or empty values get fallback labels, so saving then files the password under the
        // key "Unknown Server_Unknown Player".
        if (this.currentServer == null || this.currentServer.isEmpty()) {
            this.currentServer = "Unknown Server";
        }
        if (this.currentPlayer == null || this.currentPlayer.isEmpty()) {
            this.currentPlayer = "Unknown Player";
        }
        initMainPanel();
    }

    private String currentServer;
    private String currentPlayer;

    // 主界面：管理所有保存的密码
    private void initMainPanel() {
        int centerX = this.field_22789 / 2;
        int panelW = 320;
        int leftX = centerX - panelW / 2;
        // The panel starts 120 above the vertical center; method_25394 draws its background from
        // 128 above, leaving an 8-pixel margin.
        int y = this.field_22790 / 2 - 120;

        // 密码输入框（占位文字显示当前服务器和玩家）
        String placeholder = "Enter password for " + currentServer + " - " + currentPlayer;
        // The field is 80 narrower than the panel, leaving room for the 76-wide Save button placed
        // 4 pixels to its right.
        passwordField = new class_342(
                this.field_22793,
                leftX,
                y,
                panelW - 80,
                BTN_H,
                class_2561.method_43470(placeholder)
        );
        passwordField.method_1880(64);
        passwordField.method_47404(class_2561.method_43470(placeholder));
        this.method_37063(passwordField);

        // 保存按钮
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Save"),
                b -> {
                    // The input is trimmed before the empty check, so whitespace-only input is
                    // refused here as well as in AuthHelper.savePassword.
                    String password = passwordField.method_1882().trim();
                    if (!password.isEmpty()) {
                        // 保存到当前服务器+玩家组合
                        AuthHelper.savePassword(currentServer, currentPlayer, password);
                        // 清空输入框
                        passwordField.method_1852("");
                        // 重新构建UI以更新列表
                        rebuildButtons();
                    } else {
                        // On empty input the message is passed to method_25355 and nothing is
                        // saved.
                        passwordField.method_25355(class_2561.method_43470("§cPassword cannot be empty!"));
                    }
                }
        ).method_46434(leftX + panelW - 76, y, 76, BTN_H).method_46431());

        // List rows begin 9 pixels below the input row.
        y += BTN_H + 9;

        // ── 已保存密码列表（支持滚动） ─────────────────────────────
        Map<String, String> allPasswords = AuthHelper.getAllPasswords();
        // Keys come from a HashMap copy, so row order follows hash order rather than insertion or
        // alphabetical order.
        String[] keys = allPasswords.keySet().toArray(new String[0]);
        int listY = y;
        // With 7 keys and offset 2, rows 2 to 6 are built; listEnd stops the loop at the key
        // count.
        int listEnd = Math.min(listScrollOffset + LIST_VISIBLE, keys.length);
        if (keys.length > 0) {
            for (int i = listScrollOffset; i < listEnd; i++) {
                String key = keys[i];
                String password = allPasswords.get(key);
                // One dot per character, up to a cap of 10 dots.
                String maskedPassword = "•".repeat(Math.min(password.length(), 10));
                // A limit of 2 splits at the first underscore only: "host_p1_x" gives server
                // "host" and player "p1_x", and a key with no underscore shows player "unknown".
                String[] parts = key.split("_", 2);
                String serverAddress = parts[0];
                String playerName = parts.length > 1 ? parts[1] : "unknown";
                String infoText = serverAddress + " §8- §f" + playerName + "  §7" + maskedPassword;
                int row = i - listScrollOffset;
                int rowY = listY + row * ROW_H;
                // The info row is a button with an empty action; it only displays the text.
                this.method_37063(class_4185.method_46430(class_2561.method_43470(infoText), b -> {})
                        .method_46434(leftX, rowY, panelW - 30, BTN_H).method_46431());
                this.method_37063(class_4185.method_46430(class_2561.method_43470("§c✕"), b -> {
                    // Deletes using the server and player parsed from this row's key, then
                    // rebuilds so the row disappears.
                    AuthHelper.deletePassword(serverAddress, playerName);
                    rebuildButtons();
                }).method_46434(leftX + panelW - 26, rowY, 26, BTN_H).method_46431());
            }
        }
        // 列表滚动箭头
        int listBtnY = listY + Math.min(LIST_VISIBLE, keys.length) * ROW_H;
        // The arrows sit below the last visible row, and ▼ sits one button height plus 2 lower so
        // both can show at once.
        if (listScrollOffset > 0) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("▲"), b -> {
                listScrollOffset--; rebuildButtons();
            }).method_46434(leftX + panelW - 26, listBtnY, 26, BTN_H).method_46431());
        }
        // ▼ appears only while entries remain past the window, for example offset 0 with 6 keys.
        if (listScrollOffset + LIST_VISIBLE < keys.length) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("▼"), b -> {
                listScrollOffset++; rebuildButtons();
            }).method_46434(leftX + panelW - 26, listBtnY + BTN_H + 2, 26, BTN_H).method_46431());
        }

        // Close is fixed 100 below center whatever the list length, 10 pixels below the bottom of
        // the panel background.
        y = this.field_22790 / 2 + 100;

        // 关闭按钮
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Close"),
                b -> this.method_25419()
        ).method_46434(centerX - BTN_W / 2, y, BTN_W, BTN_H).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // 渲染半透明背景
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x99000000);

        int centerX = this.field_22789 / 2;
        int panelW = 320;

        // 标题
        context.method_27534(this.field_22793, class_2561.method_43470("§ePassword Management"), centerX, this.field_22790 / 2 - 136, 0xFFFFFFFF);

        // 面板背景
        int bgX = centerX - panelW / 2;
        int bgY = this.field_22790 / 2 - 128;
        // The background extends 4 pixels past the panel on each side and runs from 128 above to
        // 90 below center.
        context.method_25294(bgX - 4, bgY, bgX + panelW + 4, this.field_22790 / 2 + 90, 0x55000000);

        // The map copy is read each frame only to test whether it is empty.
        if (AuthHelper.getAllPasswords().isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43470("§7No saved passwords yet"), centerX, this.field_22790 / 2 - 60, 0xFFFFFFFF);
        }

        // Delegated last, after the backdrop fill and text.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Every handler that changes the list or the offset calls this method.
     */
    private void rebuildButtons() {
        this.method_37067();
        initMainPanel();
    }
}
