// Stand-in for FML: a registered config of one type for one mod.
package net.neoforged.fml.config;

public final class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
