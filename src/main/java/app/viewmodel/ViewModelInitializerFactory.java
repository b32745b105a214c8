/*
 * Creates view models by scanning the registered entries for one whose class equals the requested
 * class, then calling its function with the creation extras. Matching is by class equality, so
 * asking for a supertype or a subclass finds no entry. When nothing matches, or the chosen
 * function returns something that is not a ViewModel, create throws IllegalArgumentException.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelInitializerFactory implements ViewModelProvider.Factory {
    private final InitializerEntry[] initializers;

    public ViewModelInitializerFactory(InitializerEntry... initializerArr) {
        Intrinsics.checkNotNullParameter(initializerArr, "initializers");
        this.initializers = initializerArr;
    }

    @Override
    public ViewModel create(Class modelClass) {
        return ViewModelProvider.Factory.super.create(modelClass);
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModel viewModel = null;
        // the last initializer registered for the class wins
        for (InitializerEntry initializerEntry : this.initializers) {
            if (Intrinsics.areEqual(initializerEntry.getModelClass(), modelClass)) {
                Object obj = initializerEntry.getInitializer().invoke(extras);
                if (obj instanceof ViewModel) {
                    viewModel = (ViewModel) obj;
                } else {
                    // A later matching entry whose result is not a ViewModel clears an earlier
                    // match, and the call then throws.
                    viewModel = null;
                }
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
