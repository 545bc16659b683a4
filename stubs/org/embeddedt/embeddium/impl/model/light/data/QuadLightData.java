// Stand-in for Embeddium (optional mod): a quad's per-corner lightmap.
package org.embeddedt.embeddium.impl.model.light.data;

public class QuadLightData {
    public final int[] lm = new int[4];
}
