// Stand-in for the host (NeoForge 21.1): a key into model data.
package net.neoforged.neoforge.client.model.data;

public class ModelProperty<T> {}
