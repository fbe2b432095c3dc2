package net.tordevel.scp_core.sight;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** What the sight, blink and focus tests do in the world: place things, turn the player's head as the mouse does. */
public final class Scene {
    private Scene() {}

    public static <T extends Entity> T spawn(ServerLevel level, T e, double x, double y, double z) {
        e.m_6034_(x, y, z);
        level.m_7967_(e);
        return e;
    }

    public static Villager villager(ServerLevel level, double x, double y, double z) {
        return spawn(level, EntityType.VILLAGER.m_20615_(level), x, y, z);
    }

    public static void fill(ServerLevel level, int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++)
            level.m_7731_(new BlockPos(x, y, z), state, 3);
    }

    /** Turns the local player's view as the mouse does; the server learns it at the end of the client tick. */
    public static void look(float yaw, float pitch) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        p.m_146922_(yaw);
        p.m_146926_(pitch);
        p.m_5616_(yaw);
    }

    /** Degrees between the entity's look vector and the direction from its eyes to the point. */
    public static double offAim(Entity e, Vec3 point) {
        Vec3 to = point.m_82546_(e.m_146892_()).m_82541_();
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, e.m_20154_().m_82526_(to)))));
    }
}
