// Stand-in for Minecraft 1.20.1 (stubs/): the view: at the player's eyes, along the frame's yaw and pitch.
package net.minecraft.client;

import org.joml.Vector3f;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;

    /**
     * Takes the eye point and angles as given, where Minecraft works them out from an entity.
     */
    public void setup(Vec3 eye, float yRot, float xRot) {
        this.position = eye;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 m_90583_() { return position; }

    public float m_90590_() { return yRot; }

    public Vector3f m_253058_() {
        Vec3 v = Vec3.m_82498_(xRot, yRot);
        return new Vector3f((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_);
    }

    public Vector3f m_253028_() {
        Vec3 v = Vec3.m_82498_(xRot - 90F, yRot);
        return new Vector3f((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_);
    }
}
