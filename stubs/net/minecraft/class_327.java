// Stand-in for Minecraft's text renderer: a fixed-width font of 6 pixels a visible character.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        int visible = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') i++;
            else visible++;
        }
        return visible * 6;
    }
}
