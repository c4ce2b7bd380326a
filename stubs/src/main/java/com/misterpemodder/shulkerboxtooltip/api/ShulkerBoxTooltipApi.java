// Stand-in for ShulkerBoxTooltip's plugin entrypoint (shulkerboxtooltip key): only the members this mod calls.
package com.misterpemodder.shulkerboxtooltip.api;

import com.misterpemodder.shulkerboxtooltip.api.provider.PreviewProviderRegistry;

public interface ShulkerBoxTooltipApi {
    default void registerProviders(PreviewProviderRegistry registry) {
    }
}
