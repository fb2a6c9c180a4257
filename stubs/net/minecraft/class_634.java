// Stand-in for Minecraft's client network handler. A command sent here is what the game server would
// receive: it is recorded and printed.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_634 {
    public final List<String> commands = new CopyOnWriteArrayList<>();

    public void method_45730(String command) {
        commands.add(command);
        System.out.println("[server] command: " + command);
    }
}
