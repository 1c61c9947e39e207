// Stand-in server's console: starts the server in a folder (the first argument, "." otherwise)
// with the plug-ins on the class path, enables the BlueMap stand-in, then reads lines:
//   <name> /<command…>             the player (who joins at 0 64 0 when first named) types it
//   <name> tp <x> <y> <z>          moves the player
//   <name> place <x> <y> <z> [slot] places the item of that slot (0 when not given) there
//   <name> left|right|break <x> <y> <z>   clicks or breaks that block
//   <name> click <slot>            clicks a slot of the inventory the player has open
//   op <name>                      gives the player every permission
//   stop, or the end of the input  stops the server
//   anything else                  a console command
// Ticks pass 20 a second between lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import de.bluecolored.bluemap.api.BlueMapAPI;
import org.bukkit.entity.Player;

public final class Console {
    private static final String END = new String("end of input");

    private Console() {}

    public static void main(String[] args) throws InterruptedException {
        Server server = new Server(new File(args.length > 0 ? args[0] : "."));
        server.getPluginManager().loadPlugins();
        BlueMapAPI.enable(server);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.currentTimeMillis() + 50;
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line != null) {
                if (line == END || line.trim().equals("stop")) break;
                line = line.trim();
                try {
                    if (!line.isEmpty()) handle(server, line);
                } catch (RuntimeException e) {
                    server.getLogger().log(Level.SEVERE, "Error on \"" + line + "\"", e);
                }
            }
            while (System.currentTimeMillis() >= nextTick) {
                server.getScheduler().tick();
                nextTick += 50;
            }
        }
        server.stop();
    }

    private static void handle(Server server, String line) {
        String[] w = line.split("\\s+");
        if (w.length == 2 && w[0].equals("op")) {
            server.player(w[1]).setOp(true);
            server.getLogger().info("Made " + w[1] + " a server operator");
            return;
        }
        if (w.length < 2 || !(w[1].startsWith("/") || List.of("tp", "place", "left", "right", "break", "click").contains(w[1]))) {
            Bukkit.dispatchCommand(server.getConsoleSender(), line);
            return;
        }
        Player p = server.player(w[0]);
        switch (w[1]) {
            case "tp" -> p.teleport(new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            case "click" -> p.click(Integer.parseInt(w[2]));
            case "place" -> p.place(block(p, w), w.length > 5 ? Integer.parseInt(w[5]) : 0);
            case "left" -> p.leftClick(block(p, w));
            case "right" -> p.rightClick(block(p, w));
            case "break" -> p.breakBlock(block(p, w));
            default -> p.performCommand(line.substring(line.indexOf('/') + 1));
        }
    }

    private static org.bukkit.block.Block block(Player p, String[] w) {
        return p.getWorld().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
    }
}
