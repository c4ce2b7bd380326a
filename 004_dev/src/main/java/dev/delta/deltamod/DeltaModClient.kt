// Lines of DeltaModClient whose classes are not in the build yet; they move into mod/ with their classes.
import com.dorsalio.deltaclient.grandunderground.GrandUndergroundLighting
import dev.delta.deltamod.client.PrismariteColors
        // These six init calls hand setup to helper objects before any block layer is set. Their
        // own registrations therefore exist by the time the layer map below is filled.
        PrismariteColors.init()




