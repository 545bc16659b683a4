// Stand-in for Sodium (optional mod, older versions): a quad's per-corner lightmap.
package net.caffeinemc.mods.sodium.client.model.light.data;

public class QuadLightData {
    public final int[] lm = new int[4];
}
