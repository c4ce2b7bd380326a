// Lines of DeltaModClient whose classes are not in the build yet; they move into mod/ with their classes.
import dev.delta.deltamod.client.PrismariteColors
        PrismariteColors.init()
