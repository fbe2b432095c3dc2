// Stand-in for Forge (stubs/): a living entity died.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;

public class LivingDeathEvent extends EntityEvent {
    /**
     * The damage source is dropped; Forge's event keeps it.
     */
    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        super(entity);
    }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }
}
