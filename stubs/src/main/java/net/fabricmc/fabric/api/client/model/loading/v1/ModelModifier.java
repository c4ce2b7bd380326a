// Stand-in for Fabric API's ModelModifier (changes models as they load): only the members this mod calls.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.function.Function;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1100;
import net.minecraft.class_2960;
import net.minecraft.class_4730;

public final class ModelModifier {
    /** The phase for modifiers that wrap a model. */
    public static final class_2960 WRAP_PHASE = class_2960.method_60655("fabric", "wrap");

    private ModelModifier() {
    }

    /** Changes a model once it is baked. */
    @FunctionalInterface
    public interface AfterBake {
        class_1087 modifyModelAfterBake(class_1087 model, Context context);

        /** What the modifier knows of the model. */
        interface Context {
            class_2960 resourceId();

            class_1100 sourceModel();

            Function<class_4730, class_1058> textureGetter();
        }
    }
}
