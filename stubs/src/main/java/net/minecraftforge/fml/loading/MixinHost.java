// Stand-in for the part of Forge's loader (ModLauncher and its Mixin service) that applies mods' mixins:
// a java agent that boots the real Mixin library with the configs named in its argument and passes the
// game's and the mods' classes through the Mixin transformer as they load.
package net.minecraftforge.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinHost implements ClassFileTransformer {
    /** The game's packages: Minecraft, Forge, Mojang's libraries and the mods the mod builds on. */
    private static final List<String> GAME = List.of("net/minecraft/", "net/minecraftforge/", "com/mojang/",
            "com/talhanation/", "ydmsama/");
    private final List<String> packages;
    private final IMixinTransformer transformer;

    private MixinHost(List<String> packages, IMixinTransformer transformer) {
        this.packages = packages;
        this.transformer = transformer;
    }

    public static void premain(String configs, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (String config : configs.split(",")) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        // A mod's classes: the package that holds its mixin package.
        List<String> packages = new ArrayList<>(GAME);
        for (Config config : Mixins.getConfigs()) {
            String mixinPackage = config.getConfig().getMixinPackage();
            packages.add(mixinPackage.substring(0, mixinPackage.lastIndexOf('.', mixinPackage.length() - 2) + 1)
                    .replace('.', '/'));
        }
        instrumentation.addTransformer(new MixinHost(packages,
                ((HostMixinService) MixinService.getService()).createTransformer()));
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (name == null || packages.stream().noneMatch(name::startsWith)) {
            return null;
        }
        try {
            return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
        } catch (Throwable failure) {
            // The JVM would load the class untransformed: stop the run instead.
            System.err.println("[mixin host] applying mixins to " + name + " failed:");
            failure.printStackTrace();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }
}
