package net.tordevel.scp_core;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.SinglePlayer;

/** Opens a fresh flat single-player world (the mod loaded as Forge loads it) for each test. */
public abstract class HostTest {
    protected SinglePlayer game;
    protected ServerLevel level;
    protected ServerPlayer player;

    @BeforeEach
    void openWorld() {
        game = SinglePlayer.open(new MinecraftServer.Storage());
        level = game.server.m_129783_();
        player = game.player();
    }

    @AfterEach
    void closeWorld() {
        game.close();
    }
}
