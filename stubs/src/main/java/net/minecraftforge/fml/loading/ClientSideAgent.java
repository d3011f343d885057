// Stand-in for the loader's platform agent: the mod runs in a client with its integrated server.
package net.minecraftforge.fml.loading;

import java.util.Collection;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

public class ClientSideAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {

    @Override
    public void init() {
    }

    @Override
    public String getSideName() { return "CLIENT"; }

    @Override
    public Collection<IContainerHandle> getMixinContainers() { return null; }
}
