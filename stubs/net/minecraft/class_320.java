// Stand-in for Minecraft's login session: only the player's name.
package net.minecraft;

public class class_320 {
    private final String name;

    public class_320(String name) {
        this.name = name;
    }

    public String method_1676() {
        return name;
    }
}
