package net.tordevel.scp_core.armor;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Stock protection kinds.
 */
public final class ProtectionKinds {

    /** General chemical / contact hazard PPE. */
    public static final ProtectionKind HAZMAT =
            ProtectionRegistry.kind("scp_core", "hazmat");

    /** Radiation protection, tracked separately from HAZMAT. */
    public static final ProtectionKind RADIATION =
            ProtectionRegistry.kind("scp_core", "radiation");

    /** Memetic / cognito protection. */
    public static final ProtectionKind MEMETIC =
            ProtectionRegistry.kind("scp_core", "memetic");

    /** Gas-mask filter protection. Shown in tooltips as a green
     *  "+N gas mask filter" line. */
    public static final ProtectionKind GAS_MASK =
            ProtectionRegistry.kind("scp_core", "gas_mask")
                    .formatter((amount, ident) ->
                            Component.m_237113_("+" + amount + " gas mask filter")
                                    .m_130940_(ChatFormatting.GREEN));

    /** Thermal protection. */
    public static final ProtectionKind THERMAL =
            ProtectionRegistry.kind("scp_core", "thermal");

    /**
     * Holds only constants, so it is never instantiated.
     */
    private ProtectionKinds() {}

    /**
     * Any call runs the static fields above, which registers every stock kind in
     * ProtectionRegistry before anything looks one up by id.
     */
    public static void touch() { /* forces class init */ }
}
