// Stand-in for Forge (stubs/): posted at each stage of drawing the level in a frame.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final float partialTick;

    /**
     * Forge's event also carries the pose stack, camera, projection matrix and frustum; this one
     * carries none.
     */
    public RenderLevelStageEvent(Stage stage, float partialTick) {
        this.stage = stage;
        this.partialTick = partialTick;
    }

    public Stage getStage() { return stage; }

    public float getPartialTick() { return partialTick; }

    public static final class Stage {
        public static final Stage AFTER_SKY = new Stage("after_sky");
        public static final Stage AFTER_ENTITIES = new Stage("after_entities");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        public static final Stage AFTER_LEVEL = new Stage("after_level");
        public static final Stage[] ORDER = { AFTER_SKY, AFTER_ENTITIES, AFTER_PARTICLES, AFTER_LEVEL };

        private final String name;

        private Stage(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }
}
