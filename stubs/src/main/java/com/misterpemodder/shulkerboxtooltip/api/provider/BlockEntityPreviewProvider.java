// Stand-in for ShulkerBoxTooltip's BlockEntityPreviewProvider: only the members this mod calls. It
// shows the stack's container component in as many slots as it was made with.
package com.misterpemodder.shulkerboxtooltip.api.provider;

import com.misterpemodder.shulkerboxtooltip.api.PreviewContext;
import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

public class BlockEntityPreviewProvider implements PreviewProvider {
    private final int maxInventorySize;

    public BlockEntityPreviewProvider(int maxInventorySize, boolean canUseLootTables) {
        this.maxInventorySize = maxInventorySize;
    }

    @Override
    public List<class_1799> getInventory(PreviewContext context) {
        class_2371<class_1799> items = class_2371.method_10213(getInventoryMaxSize(context), class_1799.field_8037);
        class_9288 contents = context.stack().method_57824(class_9334.field_49622);
        if (contents != null) contents.method_57492(items);
        return items;
    }

    @Override
    public int getInventoryMaxSize(PreviewContext context) {
        return maxInventorySize;
    }

    @Override
    public boolean showTooltipHints(PreviewContext context) {
        return true;
    }
}
