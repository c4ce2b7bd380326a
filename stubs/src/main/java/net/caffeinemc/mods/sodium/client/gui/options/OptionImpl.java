// Stand-in for Sodium's OptionImpl (one option of a page, bound to its storage): only the members this mod calls.
// The value shown is read through the binding's getter; a changed value is written through its setter on apply.
package net.caffeinemc.mods.sodium.client.gui.options;

import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import net.caffeinemc.mods.sodium.client.gui.options.control.Control;
import net.caffeinemc.mods.sodium.client.gui.options.storage.OptionStorage;
import net.minecraft.class_2561;

public class OptionImpl<S, T> {
    private final OptionStorage<S> storage;
    private class_2561 name;
    private BiConsumer<S, T> setter;
    private Function<S, T> getter;
    private T value;

    private OptionImpl(OptionStorage<S> storage) {
        this.storage = storage;
    }

    public static <S, T> Builder<S, T> createBuilder(Class<T> type, OptionStorage<S> storage) {
        return new Builder<>(new OptionImpl<>(storage));
    }

    public class_2561 getName() {
        return name;
    }

    public OptionStorage<S> getStorage() {
        return storage;
    }

    /** The value shown: the one set and not applied yet, else the stored one. */
    public T getValue() {
        return value != null ? value : getter.apply(storage.getData());
    }

    public void setValue(T value) {
        this.value = value;
    }

    /** Writes the value set into the storage's data. */
    public void applyChanges() {
        if (value == null) return;
        setter.accept(storage.getData(), value);
        value = null;
    }

    public static final class Builder<S, T> {
        private final OptionImpl<S, T> option;

        private Builder(OptionImpl<S, T> option) {
            this.option = option;
        }

        public Builder<S, T> setName(class_2561 name) {
            option.name = name;
            return this;
        }

        /** Takes the tooltip (nothing here shows it). */
        public Builder<S, T> setTooltip(class_2561 tooltip) {
            return this;
        }

        /** Makes the option's control, as Sodium does (nothing here reads it). */
        public Builder<S, T> setControl(Function<OptionImpl<S, T>, Control<T>> control) {
            control.apply(option);
            return this;
        }

        /** Takes whether the option can be changed (nothing here asks). */
        public Builder<S, T> setEnabled(BooleanSupplier enabled) {
            return this;
        }

        public Builder<S, T> setBinding(BiConsumer<S, T> setter, Function<S, T> getter) {
            option.setter = setter;
            option.getter = getter;
            return this;
        }

        public OptionImpl<S, T> build() {
            return option;
        }
    }
}
