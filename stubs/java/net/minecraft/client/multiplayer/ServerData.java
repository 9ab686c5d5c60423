// Stand-in for Minecraft's ServerData.
package net.minecraft.client.multiplayer;

/**
 * Only a name and an address are kept here, while Minecraft's ServerData also holds status such as
 * ping and player counts.
 */
public final class ServerData {
    public final String name;
    public final String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
