/*
 * Entity render check: an entity that DensityCuller hides is not drawn, and while counting is on
 * every entity that is drawn is counted.
 */
package ol1v3.sodiumdensityculling.mixin;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ol1v3.sodiumdensityculling.cull.DensityCuller;

/**
 * Both injections target shouldRender, the per-entity check made before an entity is drawn, so
 * hiding and counting see the same entities.
 */
@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {
    /**
     * Injected at HEAD and cancellable, so it runs before the method's own checks and can end the
     * call early.
     */
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private void sodiumDensityCulling$hide(Entity entity, Frustum frustum, double camX, double camY, double camZ,
                                           CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value on a cancellable callback skips the rest of shouldRender, so a
        // hidden entity gets false; any other entity falls through to the normal check.
        if (DensityCuller.isHidden(entity)) cir.setReturnValue(false);
    }

    @Inject(method = "shouldRender", at = @At("RETURN"))
    private void sodiumDensityCulling$count(Entity entity, Frustum frustum, double camX, double camY, double camZ,
                                            CallbackInfoReturnable<Boolean> cir) {
        // getReturnValueZ reads the final boolean, so only entities that shouldRender accepted are
        // counted, and only while counting is on.
        if (cir.getReturnValueZ() && DensityCuller.counting()) DensityCuller.countDrawn(entity);
    }
}
