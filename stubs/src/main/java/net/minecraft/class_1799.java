// Stand-in for Minecraft's class_1799 (an item stack): only the members this mod calls. Its
// stream codecs write the count as a var-int and, for a non-empty stack, the item's registry id.
package net.minecraft;

public final class class_1799 {
    /** The empty stack. */
    public static final class_1799 field_8037 = new class_1799(null, 0);

    /** A codec that also carries the empty stack (as a count of 0). */
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56437(class_1799::writeOptional, class_1799::readOptional);

    /** A codec for a stack that must not be empty. */
    public static final class_9139<class_9129, class_1799> field_48349 = class_9139.method_56437((buf, stack) -> {
        if (stack.method_7960()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        writeOptional(buf, stack);
    }, buf -> {
        class_1799 stack = readOptional(buf);
        if (stack.method_7960()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        return stack;
    });

    /** A codec for a stack as plain data: the item's registry id and the count. */
    public static final com.mojang.serialization.Codec<class_1799> field_49747 = com.mojang.serialization.Codec.of(stack -> {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        map.put("id", String.valueOf(class_7923.field_41178.method_10221(stack.item)));
        map.put("count", stack.count);
        return map;
    }, data -> {
        java.util.Map<?, ?> map = (java.util.Map<?, ?>) data;
        class_2960 id = class_2960.method_60654((String) map.get("id"));
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        return new class_1799(item, ((Number) map.get("count")).intValue());
    });

    private final class_1792 item;
    private int count;
    private final java.util.Map<class_9331<?>, Object> components = new java.util.HashMap<>();

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** One of an item. */
    public class_1799(class_1935 item) {
        this(item, 1);
    }

    /** The name shown: the custom name, else the item's id. */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : class_2561.method_43470(String.valueOf(class_7923.field_41178.method_10221(item)));
    }

    private static void writeOptional(class_9129 buf, class_1799 stack) {
        if (stack.method_7960()) {
            buf.method_10804(0);
            return;
        }
        buf.method_10804(stack.count);
        buf.method_10812(class_7923.field_41178.method_10221(stack.item));
    }

    private static class_1799 readOptional(class_9129 buf) {
        int count = buf.method_10816();
        if (count <= 0) return field_8037;
        class_2960 id = buf.method_10810();
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        return new class_1799(item, count);
    }

    /** Whether the stack's item is in the tag. */
    public boolean method_31573(class_6862<class_1792> tag) {
        return tag.contains(item);
    }

    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    public int method_7947() {
        return count;
    }

    public int method_7914() {
        return item == null ? 1 : item.maxCount;
    }

    public class_1792 method_7909() {
        return item;
    }

    /** Takes up to the amount off this stack as a new stack. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, count);
        class_1799 split = new class_1799(item, taken);
        count -= taken;
        return split;
    }

    /** Writes the item's id and the count into the tag. */
    public class_2487 method_57358(class_7225.class_7874 registries, class_2487 tag) {
        tag.method_10582("id", String.valueOf(class_7923.field_41178.method_10221(item)));
        tag.entries.put("count", count);
        return tag;
    }

    /** The stack written into a new tag. */
    public class_2487 method_57358(class_7225.class_7874 registries) {
        return method_57358(registries, new class_2487());
    }

    /** The stack written by method_57358, or nothing for an unknown item. */
    public static java.util.Optional<class_1799> method_57359(class_7225.class_7874 registries, class_2487 tag) {
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(tag.method_10558("id")));
        if (item == null || item == class_1802.field_8162) return java.util.Optional.empty();
        return java.util.Optional.of(new class_1799(item, tag.entries.get("count") instanceof Integer c ? c : 1));
    }

    /** Sets a data component and returns the value it held before, or null. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) components.put(type, value);
    }

    /** The value of a data component, or null. */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    /** Whether the stack is of the item. */
    public boolean method_31574(class_1792 other) {
        return item == other;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    /** Takes the amount unless the player has infinite materials. */
    public void method_57008(int amount, class_1309 entity) {
        if (!(entity instanceof class_1657 player) || !player.method_7337()) method_7934(amount);
    }

    /** Wears the stack by the amount, unless the player is in creative; a worn-out stack loses one item. */
    public void method_7970(int amount, class_1309 entity, class_1304 slot) {
        if (item == null || item.maxDamage <= 0 || entity instanceof class_1657 player && player.method_7337()) return;
        Integer worn = method_57824(class_9334.field_49629);
        int damage = (worn == null ? 0 : worn) + amount;
        if (damage >= item.maxDamage) {
            method_7934(1);
            damage = 0;
        }
        method_57379(class_9334.field_49629, damage);
    }

    /** Caps the count at the most. */
    public void method_58408(int max) {
        if (count > max) count = max;
    }

    /** The enchantments on the stack. */
    public class_9304 method_58657() {
        class_9304 enchantments = method_57824(class_9334.field_49633);
        return enchantments != null ? enchantments : class_9304.field_49385;
    }

    /** A copy with the same item, count and components. */
    public class_1799 method_7972() {
        return method_46651(count);
    }

    /** A copy with the count. */
    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** The data components the stack carries. */
    public java.util.Map<class_9331<?>, Object> method_57353() {
        return components;
    }

    /** Takes the components over. */
    public void method_57365(java.util.Map<class_9331<?>, Object> changes) {
        components.putAll(changes);
    }

    public <T> T method_58694(class_9331<? extends T> type) {
        return method_57824(type);
    }

    public static boolean method_57362(java.util.List<class_1799> first, java.util.List<class_1799> second) {
        if (first.size() != second.size()) return false;
        for (int i = 0; i < first.size(); i++) {
            class_1799 a = first.get(i), b = second.get(i);
            if (a.method_7960() != b.method_7960() || !a.method_7960() && (a.item != b.item || a.count != b.count || !a.components.equals(b.components))) return false;
        }
        return true;
    }

    public static int method_57361(java.util.List<class_1799> stacks) {
        int hash = 0;
        for (class_1799 stack : stacks) hash = hash * 31 + (stack.method_7960() ? 0 : java.util.Objects.hash(stack.item, stack.count, stack.components));
        return hash;
    }

    /** Whether the two stacks hold the same item. */
    public static boolean method_7984(class_1799 left, class_1799 right) {
        return left.method_7909() == right.method_7909();
    }

    /** Whether the two stacks hold the same item with the same components. */
    public static boolean method_31577(class_1799 left, class_1799 right) {
        return method_7984(left, right) && left.components.equals(right.components);
    }

    /** Whether the stack has a value for the component. */
    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    /** Grows the count by an amount. */
    public void method_7933(int amount) {
        method_7939(method_7947() + amount);
    }

    // Added for the Pokemon batcher (render.pokemon.ArmorBatch).
    /** Whether the stack shows the enchantment glint: it is enchanted. */
    public boolean method_7958() {
        return !method_58657().method_57534().isEmpty();
    }

    /** The name shown when the stack is hovered: its name. */
    public class_2561 method_7954() {
        return method_7964();
    }
}
