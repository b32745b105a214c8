/*
 * Checks ViewModelFactoryBuilder and MutableCreationExtras through a real ViewModelProvider and
 * ViewModelStore. factory() registers two initializers for Named, the second reading the NAME
 * extra, so the resulting name shows which one ran. Unregistered has no initializer and exercises
 * the error path.
 */
package app.viewmodel;

import static org.junit.Assert.*;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

public class ViewModelFactoryTest {
    static final CreationExtras.Key<String> NAME = new CreationExtras.Key<String>() {};

    public static class Named extends ViewModel {
        final String name;
        Named(String name) { this.name = name; }
    }

    public static class Unregistered extends ViewModel {
    }

    private static ViewModelProvider.Factory factory() {
        ViewModelFactoryBuilder builder = new ViewModelFactoryBuilder();
        // Two registrations for the same class; the test expects the later one to be used.
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(Named.class), (Function1<CreationExtras, Named>) extras -> new Named("first"));
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(Named.class), (Function1<CreationExtras, Named>) extras -> new Named(extras.get(NAME)));
        return builder.build();
    }

    @Test
    public void providerGetsModelFromLastInitializerWithExtras() {
        MutableCreationExtras extras = new MutableCreationExtras();
        extras.set(NAME, "maze");
        // The extras reach the initializer through the provider, so the name is "maze" rather than
        // "first".
        Named model = new ViewModelProvider(new ViewModelStore(), factory(), extras).get(Named.class);
        assertEquals("maze", model.name);
    }

    @Test
    public void unregisteredClassThrows() {
        ViewModelProvider provider = new ViewModelProvider(new ViewModelStore(), factory());
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> provider.get(Unregistered.class));
        // The message must name the missing class by its full Java name.
        assertEquals("No initializer set for given class " + Unregistered.class.getName(), e.getMessage());
    }

    @Test
    public void mutableExtrasCopyWithoutSharing() {
        MutableCreationExtras original = new MutableCreationExtras();
        original.set(NAME, "a");
        // The copy constructor must give a separate store: setting "b" on the copy leaves "a" in
        // the original.
        MutableCreationExtras copy = new MutableCreationExtras(original);
        copy.set(NAME, "b");
        assertEquals("a", original.get(NAME));
        assertEquals("b", copy.get(NAME));
    }
}
