/* Stand-in for Fabric Loader's environment type (host: Fabric Loader). */
package net.fabricmc.api;

public enum EnvType {
    CLIENT, SERVER
}
