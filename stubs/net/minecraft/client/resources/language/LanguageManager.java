// Stand-in for the host (Minecraft 1.21.1): the selected language code.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String currentCode;

    public LanguageManager(String currentCode) { this.currentCode = currentCode; }

    public String getSelected() { return currentCode; }

    public void setSelected(String code) { currentCode = code; }
}
