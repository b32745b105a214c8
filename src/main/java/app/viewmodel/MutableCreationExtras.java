/*
 * A CreationExtras whose map can be written after construction. It starts with the entries copied
 * from another extras, or from the empty instance when built with no argument. set and get go
 * directly to the inherited map.
 */
package app.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        // The null argument never reaches the not-null check, because mask 1 makes the defaults
        // constructor pass the empty extras instead.
        this(null, 1, null);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
    }

    // bit 0 of the mask selects the empty extras as default
    public MutableCreationExtras(CreationExtras initialExtras, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? CreationExtras.Empty.INSTANCE : initialExtras);
    }

    public final void set(CreationExtras.Key key, Object obj) {
        Intrinsics.checkNotNullParameter(key, "key");
        getMap$lifecycle_viewmodel_release().put(key, obj);
    }

    @Override
    public Object get(CreationExtras.Key key) {
        return getMap$lifecycle_viewmodel_release().get(key);
    }
}
