// Stand-in for Minecraft 1.20.1 (stubs/): the arrow renderer (draws nothing here).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.projectile.Arrow;

public class TippableArrowRenderer extends EntityRenderer<Arrow> {
    public TippableArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
