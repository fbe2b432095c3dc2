// Stand-in for Forge (stubs/): a chunk was loaded into or unloaded from a level.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's ChunkEvent extends LevelEvent; this one does not, so LevelEvent listeners miss it.
 */
public class ChunkEvent extends Event {
    private final ChunkAccess chunk;
    private final Level level;

    public ChunkEvent(ChunkAccess chunk, Level level) {
        this.chunk = chunk;
        this.level = level;
    }

    public ChunkAccess getChunk() { return chunk; }

    public Level getLevel() { return level; }

    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk, Level level) { super(chunk, level); }
    }

    public static class Unload extends ChunkEvent {
        public Unload(ChunkAccess chunk, Level level) { super(chunk, level); }
    }
}
