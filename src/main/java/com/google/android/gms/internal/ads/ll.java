package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.InputStream;

/**
 * Holds an optional file descriptor, three flags and a long. Every field read goes through the
 * instance lock.
 */
public final class ll extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ll> CREATOR = new ml();
    private ParcelFileDescriptor n;
    private final boolean o;
    private final boolean p;
    private final long q;
    private final boolean r;

    public ll() {
        // Has no descriptor, all flags false and a length of 0.
        this(null, false, false, 0L, false);
    }

    public ll(ParcelFileDescriptor fileDescriptor, boolean firstFlag, boolean secondFlag, long length, boolean fourthFlag) {
        this.n = fileDescriptor;
        this.o = firstFlag;
        this.p = secondFlag;
        this.q = length;
        this.r = fourthFlag;
    }

    final synchronized ParcelFileDescriptor F0() {
        return this.n;
    }

    // Hands the descriptor over to the returned stream; later calls return null.
    public final synchronized InputStream G0() {
        if (this.n == null) {
            return null;
        }
        ParcelFileDescriptor.AutoCloseInputStream autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(this.n);
        this.n = null;
        return autoCloseInputStream;
    }

    public final synchronized long a() {
        return this.q;
    }

    /**
     * Only the read happens under the lock, so the answer can be stale once G0() hands the
     * descriptor off.
     */
    public final boolean d() {
        ParcelFileDescriptor fileDescriptor;
        synchronized (this) {
            fileDescriptor = this.n;
        }
        return fileDescriptor != null;
    }

    public final synchronized boolean e() {
        return this.p;
    }

    public final synchronized boolean f() {
        return this.o;
    }

    public final synchronized boolean h() {
        return this.r;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids 2 to 6 fix the parcel layout that readers depend on. Renumbering them breaks
        // reading.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // Once G0() has taken the descriptor this is null. Passing false omits the field instead
        // of writing a null.
        SafeParcelWriter.writeParcelable(parcel, 2, F0(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 3, f());
        SafeParcelWriter.writeBoolean(parcel, 4, e());
        SafeParcelWriter.writeLong(parcel, 5, a());
        SafeParcelWriter.writeBoolean(parcel, 6, h());
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
