// Stand-in for Forge (stubs/): mods add HUD overlays, drawn in registration order above vanilla's.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final Map<ResourceLocation, IGuiOverlay> overlays;
    private final String modId;

    public RegisterGuiOverlaysEvent(Map<ResourceLocation, IGuiOverlay> overlays, String modId) {
        this.overlays = overlays;
        this.modId = modId;
    }

    /**
     * Only registerAboveAll exists here; Forge also offers registerAbove, registerBelow and
     * registerBelowAll.
     */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(modId, id);
        if (overlays.containsKey(key)) throw new IllegalStateException("Overlay already registered: " + key);
        overlays.put(key, overlay);
    }
}
