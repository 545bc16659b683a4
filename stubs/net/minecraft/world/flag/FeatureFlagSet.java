// Stand-in for the host (Minecraft 1.21.1): a set of enabled feature flags (the host enables the vanilla set).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    static final FeatureFlagSet VANILLA = new FeatureFlagSet();

    private FeatureFlagSet() {}
}
