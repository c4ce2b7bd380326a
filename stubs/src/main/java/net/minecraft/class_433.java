// Stand-in for Minecraft's class_433 (the pause screen): only the members this mod calls. With the
// menu shown, init adds the title text and the Return To Game button, which closes the screen.
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean showPauseMenu;

    public class_433(boolean showPauseMenu) {
        super(class_2561.method_43471(showPauseMenu ? "menu.game" : "menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    /** Whether the menu buttons are shown. */
    public boolean method_53558() {
        return showPauseMenu;
    }

    @Override
    protected void method_25426() {
        if (!showPauseMenu) return;
        method_37063(new class_7842(field_22785, field_22793));
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToGame"), button -> method_25419())
            .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 8, 204, 20).method_46431());
    }
}
