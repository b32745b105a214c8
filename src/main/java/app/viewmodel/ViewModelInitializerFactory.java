package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.e0_2;

import i7.g_2;

import app.viewmodel.a_2;

/**
 * Creates a ViewModel by finding the entries registered for the requested class and calling their
 * initializer with the creation extras.
 */
public final class ViewModelInitializerFactory implements d0_2.b_2 {
    private final InitializerEntry[] initializers;

    public ViewModelInitializerFactory(InitializerEntry... initializerArr) {
        g_2.e(initializerArr, "initializers");
        this.initializers = initializerArr;
    }

    @Override
    public ViewModel a(Class modelClass) {
        return e0_2.a(this, modelClass);
    }

    @Override
    public ViewModel b(Class modelClass, a_2 extras) {
        ViewModel vm;
        g_2.e(modelClass, "modelClass");
        g_2.e(extras, "extras");
        ViewModel vm2 = null;
        // the last initializer registered for the class wins
        for (InitializerEntry initializerEntry : this.initializers) {
            if (g_2.a(initializerEntry.getModelClass(), modelClass)) {
                Object obj = initializerEntry.getInitializer().f(extras);
                // A non-ViewModel result counts as null, so if the last match returns one, the
                // exception below is thrown.
                if (obj instanceof ViewModel) {
                    vm = (ViewModel) obj;
                } else {
                    vm = null;
                }
                vm2 = vm;
            }
        }
        if (vm2 != null) {
            return vm2;
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
