// Stand-in for the host (Minecraft 1.21.1): the feature flag sets content is registered under.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.VANILLA;

    private FeatureFlags() {}
}
