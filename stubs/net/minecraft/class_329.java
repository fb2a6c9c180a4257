// Stand-in for Minecraft's in-game HUD. The vanilla HUD is not rebuilt: method_1753 draws nothing,
// and the host runs the mod's TAIL injection after it.
package net.minecraft;

public class class_329 {
    public void method_1753(class_332 context, class_9779 tickCounter) {
    }
}
