// Stand-in for Minecraft 1.20.1 (stubs/): block settings built with Properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        float destroyTime;
        float explosionResistance;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        boolean requiresTool;
        boolean hasCollision = true;
        boolean air;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties m_60999_() {
            this.requiresTool = true;
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        /**
         * Also turns collision off here, whereas the game's air() only marks the block as air.
         */
        public Properties air() {
            this.air = true;
            return noCollission();
        }

        public boolean hasCollision() { return hasCollision; }

        public boolean isAir() { return air; }

        public int lightEmission(BlockState s) { return lightEmission.applyAsInt(s); }
    }
}
