// Stand-in for Minecraft 1.20.1 (stubs/): the creeper renderer (draws nothing here).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.monster.Creeper;

public class CreeperRenderer extends EntityRenderer<Creeper> {
    public CreeperRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
