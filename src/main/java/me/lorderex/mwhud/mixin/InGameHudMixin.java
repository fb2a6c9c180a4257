/*
 * Runs after the target's method_1753 returns and draws in a space with method_4495's factor
 * divided out. It syncs HudPositionManager with the client, then calls MWHudClient.renderAllBoxes.
 */
package me.lorderex.mwhud.mixin;

import me.lorderex.mwhud.client.HudPositionManager;
import me.lorderex.mwhud.client.MWHudClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class InGameHudMixin {

    @Inject(method = "method_1753", at = @At("TAIL"))
    private void mwhud$renderHud(class_332 context, class_9779 tickCounter, CallbackInfo info) {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) {
            return;
        }

        float scale = client.method_22683().method_4495();
        context.method_51448().pushMatrix();
        // A factor of 2 gives 0.5, so a box drawn 100 units wide covers 50 units of the incoming
        // space.
        context.method_51448().scale(1.0f / scale, 1.0f / scale);

        HudPositionManager.syncWindow(client);
        MWHudClient.renderAllBoxes(context, client);

        // Popping restores the transform pushed above, so the caller's transform is unchanged
        // afterward.
        context.method_51448().popMatrix();
    }
}
