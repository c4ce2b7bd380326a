// Stand-in for Minecraft's class_3417 (the sound events): only the members this mod calls. Each is an
// event with an id of its own field name; the mod only plays them.
package net.minecraft;

/**
 * Each sound event here is built on load with an id that is just its own field name under the
 * minecraft namespace and is never registered, unlike the game, whose sound events carry ids
 * naming the sound and are registered.
 */
public final class class_3417 {
    private class_3417() {
    }

    public static final class_3414 field_14561 = event("field_14561");
    public static final class_3414 field_14627 = event("field_14627");
    public static final class_3414 field_14671 = event("field_14671");
    public static final class_3414 field_14703 = event("field_14703");
    public static final class_3414 field_14709 = event("field_14709");
    public static final class_3414 field_14833 = event("field_14833");
    public static final class_3414 field_14931 = event("field_14931");
    public static final class_3414 field_14981 = event("field_14981");
    public static final class_3414 field_15074 = event("field_15074");
    public static final class_3414 field_15075 = event("field_15075");
    public static final class_3414 field_15081 = event("field_15081");
    public static final class_3414 field_15163 = event("field_15163");
    public static final class_3414 field_15195 = event("field_15195");
    public static final class_3414 field_15203 = event("field_15203");
    public static final class_3414 field_16865 = event("field_16865");
    public static final class_3414 field_23116 = event("field_23116");
    public static final class_3414 field_26942 = event("field_26942");
    public static final class_3414 field_26980 = event("field_26980");
    public static final class_3414 field_43156 = event("field_43156");
    public static final class_6880<class_3414> field_14624 = class_6880.method_40223(event("field_14624"));
    public static final class_6880<class_3414> field_23117 = class_6880.method_40223(event("field_23117"));
    public static final class_6880<class_3414> field_15204 = class_6880.method_40223(event("field_15204"));

    private static class_3414 event(String name) {
        return new class_3414(class_2960.method_60655("minecraft", name));
    }


    public static final class_3414 field_14574 = sound("field_14574");
    public static final class_6880<class_3414> field_14622 = class_6880.of(sound("field_14622"));
    public static final class_3414 field_14658 = sound("field_14658");
    public static final class_3414 field_14702 = sound("field_14702");
    public static final class_6880<class_3414> field_14708 = class_6880.of(sound("field_14708"));
    public static final class_6880<class_3414> field_14725 = class_6880.of(sound("field_14725"));
    public static final class_6880<class_3414> field_14776 = class_6880.of(sound("field_14776"));
    public static final class_6880<class_3414> field_14793 = class_6880.of(sound("field_14793"));
    public static final class_3414 field_14800 = sound("field_14800");
    public static final class_3414 field_14938 = sound("field_14938");
    public static final class_3414 field_14962 = sound("field_14962");
    public static final class_3414 field_15008 = sound("field_15008");
    public static final class_6880<class_3414> field_15015 = class_6880.of(sound("field_15015"));
    public static final class_6880<class_3414> field_15047 = class_6880.of(sound("field_15047"));
    public static final class_3414 field_15095 = sound("field_15095");
    public static final class_6880<class_3414> field_15114 = class_6880.of(sound("field_15114"));
    public static final class_6880<class_3414> field_15152 = class_6880.of(sound("field_15152"));
    public static final class_3414 field_15188 = sound("field_15188");
    public static final class_3414 field_15219 = sound("field_15219");
    public static final class_3414 field_17265 = sound("field_17265");
    public static final class_6880<class_3414> field_18310 = class_6880.of(sound("field_18310"));
    public static final class_3414 field_24062 = sound("field_24062");
    public static final class_3414 field_43154 = sound("field_43154");

    private static class_3414 sound(String field) {
        return class_3414.method_47908(class_2960.method_60655("minecraft", field));
    }

    public static final class_3414 field_42593 = sound("field_42593");


    public static final class_3414 field_14669 = sound("field_14669");
    public static final class_3414 field_14698 = sound("field_14698");
    public static final class_3414 field_14738 = sound("field_14738");
    public static final class_3414 field_14792 = sound("field_14792");
    public static final class_3414 field_14879 = sound("field_14879");
    public static final class_3414 field_14891 = sound("field_14891");
    public static final class_3414 field_14978 = sound("field_14978");
    public static final class_3414 field_19197 = sound("field_19197");
    public static final class_6880<class_3414> field_18311 = class_6880.of(sound("field_18311"));
    public static final class_6880<class_3414> field_23060 = class_6880.of(sound("field_23060"));

    public static final class_3414 field_14716 = event("field_14716");
    public static final class_3414 field_19344 = event("field_19344");
}
