// Stand-in for Minecraft 1.20.1 (stubs/): anything with a position, rotation, bounding box and identity in a level.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private AABB bb;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    @Nullable
    private RemovalReason removalReason;
    protected float eyeHeight;
    public int tickCount;
    private int ticksFrozen;
    private boolean shiftKeyDown;
    @Nullable
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.eyeHeight = type.m_20679_() * 0.85F;
        m_6034_(0, 0, 0);
    }

    public EntityType<?> m_6095_() { return type; }

    public Level m_9236_() { return level; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public int m_19879_() { return id; }

    public int getId() { return id; }

    public UUID m_20148_() { return uuid; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Vec3 m_20182_() { return position; }

    public Vec3 position() { return position; }

    public double m_20185_() { return position.f_82479_; }

    public double m_20186_() { return position.f_82480_; }

    public double m_20189_() { return position.f_82481_; }

    public BlockPos m_20183_() { return BlockPos.m_274446_(position); }

    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = type.m_20678_() / 2F;
        bb = new AABB(x - w, y, z - w, x + w, y + type.m_20679_(), z + w);
    }

    /** moveTo */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        m_5616_(yRot);
    }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    /**
     * Clamps pitch to -90..90; the game's setXRot stores any finite value unclamped.
     */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90F, Math.min(90F, xRot)); }

    public float m_6080_() { return 0F; }

    /** setYHeadRot */
    public void m_5616_(float yHeadRot) {}

    /** setYBodyRot */
    public void m_5618_(float yBodyRot) {}

    protected float viewYRot() { return yRot; }

    /** getLookAngle */
    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, viewYRot());
    }

    /** lookAt: turns to face the point from the given anchor. */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.m_90377_(this);
        double dx = target.f_82479_ - from.f_82479_, dy = target.f_82480_ - from.f_82480_, dz = target.f_82481_ - from.f_82481_;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        m_146926_(Mth.m_14177_((float) (-(Math.atan2(dy, horiz) * 180F / Math.PI))));
        m_146922_(Mth.m_14177_((float) (Math.atan2(dz, dx) * 180F / Math.PI) - 90F));
        m_5616_(m_146908_());
    }

    public float m_20206_() { return type.m_20679_(); }

    public AABB m_20191_() { return bb; }

    public float m_20192_() { return eyeHeight; }

    public double m_20188_() { return position.f_82480_ + eyeHeight; }

    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

    public Vec3 getEyePosition() { return m_146892_(); }

    /**
     * Ignores partialTick; the game interpolates between the previous and current eye positions.
     */
    public Vec3 m_20299_(float partialTick) { return m_146892_(); }

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 v) { this.deltaMovement = v; }

    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    /**
     * Only counts the tick; the game's tick runs baseTick for fire, freezing and similar per-tick
     * work.
     */
    public void m_8119_() {
        tickCount++;
    }

    public boolean m_213877_() { return removalReason != null; }

    public boolean isRemoved() { return m_213877_(); }

    @Nullable
    public RemovalReason getRemovalReason() { return removalReason; }

    public boolean m_6084_() { return !m_213877_(); }

    public boolean isAlive() { return m_6084_(); }

    /** discard */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    /** remove: marks the entity removed and takes it out of its level. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.removeEntity(this);
    }

    public boolean m_5833_() { return false; }

    public boolean m_6087_() { return false; }

    public boolean m_6094_() { return false; }

    public boolean m_6063_() { return false; }

    public boolean m_6144_() { return shiftKeyDown; }

    public void m_20260_(boolean down) { this.shiftKeyDown = down; }

    /**
     * Empty here; the game's push moves both entities apart unless they share a vehicle or ignore
     * physics.
     */
    public void m_7334_(Entity other) {}

    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
    }

    /**
     * Always true; the game's canFreeze is false for types in the freeze-immune entity type tag.
     */
    public boolean m_142079_() { return true; }

    public int m_146891_() { return ticksFrozen; }

    public void m_146917_(int ticks) { this.ticksFrozen = ticks; }

    public boolean m_146890_() { return ticksFrozen >= 140; }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /**
     * Always false; the game's isInvulnerableTo is true for removed entities and for invulnerable
     * or fire-immune ones against matching damage.
     */
    public boolean m_6673_(DamageSource source) { return false; }

    public InteractionResult m_7111_(Player player, Vec3 hit, InteractionHand hand) { return InteractionResult.PASS; }

    public Component m_7755_() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return Component.m_237115_(id == null ? "entity.unknown" : "entity." + id.m_135827_() + "." + id.m_135815_());
    }

    @Nullable
    public MinecraftServer m_20194_() { return level.m_7654_(); }

    public DamageSources m_269291_() { return level.m_269111_(); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public void setPersistentData(CompoundTag tag) { this.persistentData = tag; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + position + "]";
    }
}
