/*
 * Holds one static integer identifier in an abstract class that is not instantiated directly.
 */
package app.viewmodel;

public abstract class ResourceIds {

    // R.id value
    public static final int ID = 2131296815;
}
