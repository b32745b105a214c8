package app.viewmodel;

import androidx.lifecycle.d0_2;

import h7.l_2;

import i7.g_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Entries keep registration order, which the factory relies on when one class is added twice.
 */
public final class ViewModelFactoryBuilder {
    private final List initializers = new ArrayList();

    public final void addInitializer(m7.b_2 clazz, l_2 initializer) {
        g_2.e(clazz, "clazz");
        g_2.e(initializer, "initializer");
        this.initializers.add(new InitializerEntry(g7.a_2.a(clazz), initializer));
    }

    public final d0_2.b_2 build() {
        Collection collection = this.initializers;
        // The list is copied at build time, so later additions don't affect factories already
        // built.
        return new ViewModelInitializerFactory((InitializerEntry[]) collection.toArray(new InitializerEntry[0]));
    }
}
