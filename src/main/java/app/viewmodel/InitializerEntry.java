/*
 * Pairs a model class with the one-argument function that builds its instances. The constructor
 * rejects null for either through Kotlin's parameter checks, and both fields are final.
 */
package app.viewmodel;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class InitializerEntry {
    private final Function1 initializer;
    private final Class modelClass;

    public InitializerEntry(Class clazz, Function1 initializer) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.modelClass = clazz;
        this.initializer = initializer;
    }

    public final Function1 getInitializer() {
        return this.initializer;
    }

    public final Class getModelClass() {
        return this.modelClass;
    }
}
