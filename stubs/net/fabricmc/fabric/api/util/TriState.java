// Stand-in for the Fabric API: a three-valued flag.
package net.fabricmc.fabric.api.util;

public enum TriState { FALSE, DEFAULT, TRUE }
