/*
 * Opens an otherwise empty screen with the title "MWHud" that draws nothing of its own behind its
 * contents. On close it passes the client to MWHudClient.onEscPressed before the superclass close
 * runs.
 */
package me.lorderex.mwhud.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class HudEditScreen extends class_437 {

    public HudEditScreen() {
        super(class_2561.method_43470("MWHud"));
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public boolean method_25422() { return true; }

    @Override
    public void method_25419() {
        // Let the client leave its active modes on ESC
        MWHudClient.onEscPressed(class_310.method_1551());
        // Runs only after onEscPressed has returned.
        super.method_25419();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // no background, keeps the HUD visible
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Only delegates, so anything drawn comes from the superclass.
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
