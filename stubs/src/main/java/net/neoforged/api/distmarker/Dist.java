/* Stand-in for NeoForge's physical side (host: NeoForge/FML). */
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
