// Stand-in for ShulkerBoxTooltip's PreviewProvider (what a preview shows for a stack): only the members this mod calls.
package com.misterpemodder.shulkerboxtooltip.api.provider;

import com.misterpemodder.shulkerboxtooltip.api.PreviewContext;
import java.util.List;
import net.minecraft.class_1799;

public interface PreviewProvider {
    List<class_1799> getInventory(PreviewContext context);

    int getInventoryMaxSize(PreviewContext context);

    boolean showTooltipHints(PreviewContext context);
}
