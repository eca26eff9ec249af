/*
 * Client hooks: at the end of every client tick, DensityCuller.tick rebuilds the hidden set; once a
 * frame has been drawn, DensityCuller.endFrame publishes its draw counts.
 */
package ol1v3.sodiumdensityculling.mixin;

import net.minecraft.client.Minecraft;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ol1v3.sodiumdensityculling.cull.DensityCuller;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void sodiumDensityCulling$tick(CallbackInfo ci) {
        DensityCuller.tick((Minecraft) (Object) this);
    }

    @Inject(method = "runTick", at = @At("TAIL"))
    private void sodiumDensityCulling$endFrame(CallbackInfo ci) {
        DensityCuller.endFrame();
    }
}
