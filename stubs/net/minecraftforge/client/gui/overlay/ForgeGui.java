// Stand-in for Forge (stubs/): the HUD that renders registered overlays.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
}
