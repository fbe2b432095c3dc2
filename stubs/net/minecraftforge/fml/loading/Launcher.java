// Stand-in launcher (stubs/): loads the mod, opens a flat single-player world, ticks it and prints what the player is shown.
package net.minecraftforge.fml.loading;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) {
        int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 10;
        SinglePlayer game = SinglePlayer.open(new MinecraftServer.Storage());
        System.out.println("Loaded " + Loader.mods() + "; player " + game.player().m_36316_().getName() + " at " + game.player().m_20182_());
        int shown = 0;
        for (int tick = 1; tick <= seconds * 20; tick++) {
            game.tick();
            var history = game.client.f_91065_.overlayHistory;
            for (; shown < history.size(); shown++) System.out.println("[tick " + tick + "] action bar: " + history.get(shown).getString());
            if (tick % 20 == 0) {
                GuiGraphics frame = game.client.lastFrame();
                StringBuilder sb = new StringBuilder();
                if (frame != null) for (GuiGraphics.Draw d : frame.draws) sb.append(' ').append(describe(d));
                System.out.println("[tick " + tick + "] HUD:" + (sb.length() == 0 ? " (nothing)" : sb));
            }
        }
        Component last = game.client.f_91065_.overlayMessage();
        System.out.println("Last action bar text: " + (last == null ? "(none)" : last.getString()));
        game.close();
    }

    private static String describe(GuiGraphics.Draw d) {
        int[] a = d.args();
        return d.op().equals("fill")
                ? String.format("fill(%d,%d..%d,%d #%08X)", a[0], a[1], a[2], a[3], a[4])
                : "blit(" + d.texture() + " @" + a[0] + "," + a[1] + ")";
    }
}
