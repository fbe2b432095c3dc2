// Stand-in for Mojang's blaze3d (stubs/): a stack of translations (only the offset is tracked).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Vector3f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Vector3f());
    }

    public void m_85836_() { stack.push(new Vector3f(stack.peek())); }

    public void m_85849_() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    public void m_252880_(float x, float y, float z) { stack.peek().add(x, y, z); }

    public Vector3f offset() { return new Vector3f(stack.peek()); }
}
