// Stand-in for FML: a registered config of one type for one mod.
package net.neoforged.fml.config;

public final class ModConfig {
    private final String modId;

    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this.modId = modId;
    }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
