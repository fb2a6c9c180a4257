// Stand-in for Minecraft's render tick counter; the mod only passes it along.
package net.minecraft;

public class class_9779 {
}
