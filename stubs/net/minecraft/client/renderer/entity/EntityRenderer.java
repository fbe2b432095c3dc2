// Stand-in for Minecraft 1.20.1 (stubs/): an entity renderer (a plain stand-in: nothing is drawn).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }
}
