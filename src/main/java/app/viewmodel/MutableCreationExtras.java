package app.viewmodel;

import i7.g_2;

import app.viewmodel.a_2;

public final class MutableCreationExtras extends a_2 {
    public MutableCreationExtras() {
        // Mask 1 makes the delegate ignore the null and start from the default extras.
        this(null, 1, null);
    }

    public MutableCreationExtras(a_2 initialExtras) {
        super();
        g_2.e(initialExtras, "initialExtras");
        a().putAll(initialExtras.a());
    }

    // bit 0 of the mask selects the empty extras as default
    public MutableCreationExtras(a_2 initialExtras, int i, i7.e_2 marker) {
        this((i & 1) != 0 ? a_2.a_3.b : initialExtras);
    }

    public final void set(a_2.b_2 key, Object obj) {
        g_2.e(key, "key");
        // Setting a key again replaces its value.
        a().put(key, obj);
    }
}
