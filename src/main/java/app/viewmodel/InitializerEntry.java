package app.viewmodel;

import h7.l_2;

import i7.g_2;

/**
 * Pairs a model class with the initializer the factory calls when that class is requested.
 */
public final class InitializerEntry {
    private final l_2 initializer;
    private final Class modelClass;

    public InitializerEntry(Class clazz, l_2 initializer) {
        g_2.e(clazz, "clazz");
        g_2.e(initializer, "initializer");
        this.modelClass = clazz;
        this.initializer = initializer;
    }

    public final l_2 getInitializer() {
        return this.initializer;
    }

    public final Class getModelClass() {
        return this.modelClass;
    }
}
