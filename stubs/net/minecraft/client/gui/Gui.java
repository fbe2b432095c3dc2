// Stand-in for Minecraft 1.20.1 (stubs/): the in-game HUD; keeps the action bar message and the texts it has shown.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

public class Gui {
    @Nullable
    private Component overlayMessage;
    public final List<Component> overlayHistory = new ArrayList<>();

    /** setOverlayMessage: the action bar text. */
    public void m_93063_(Component message, boolean animate) {
        overlayMessage = message;
        overlayHistory.add(message);
    }

    @Nullable
    public Component overlayMessage() { return overlayMessage; }
}
