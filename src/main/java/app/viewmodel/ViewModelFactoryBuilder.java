/*
 * Collects class-and-initializer registrations in call order and turns them into a
 * ViewModelInitializerFactory. Each Kotlin class is converted to its Java Class at registration,
 * so the factory can compare it with requested classes.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import java.util.ArrayList;
import java.util.List;

public final class ViewModelFactoryBuilder {
    private final List initializers = new ArrayList();

    public final void addInitializer(KClass clazz, Function1 initializer) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializers.add(new InitializerEntry(JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
        // The factory gets an array copy, so registrations made after build do not reach it.
        return new ViewModelInitializerFactory((InitializerEntry[]) this.initializers.toArray(new InitializerEntry[0]));
    }
}
