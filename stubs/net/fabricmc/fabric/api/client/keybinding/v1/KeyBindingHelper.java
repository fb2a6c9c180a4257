// Stand-in for Fabric API's key binding registration; the host presses registered bindings by key code.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    public static final List<class_304> REGISTERED = new ArrayList<>();

    /**
     * No duplicate check here; Fabric throws on a repeat.
     */
    public static class_304 registerKeyBinding(class_304 binding) {
        REGISTERED.add(binding);
        return binding;
    }

    /** What the keyboard does in the game: every registered binding on that key counts one press. */
    public static void press(int code) {
        for (class_304 binding : REGISTERED) {
            if (binding.code == code) binding.press();
        }
    }
}
