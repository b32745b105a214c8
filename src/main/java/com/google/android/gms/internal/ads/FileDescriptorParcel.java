/*
 * Carries a file descriptor and four plain values across a Parcel, and lets the descriptor be used
 * only once. writeToParcel reads every field through the synchronized getters and writes them as
 * SafeParcel fields 2 to 6. FileDescriptorParcelCreator reads those fields back into the
 * five-argument constructor. takeInputStream is the only code that changes state: it clears n
 * under the lock, so whichever caller gets the stream owns the descriptor. After that,
 * getFileDescriptor and hasFileDescriptor see null.
 */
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
public final class FileDescriptorParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FileDescriptorParcel> CREATOR = new FileDescriptorParcelCreator();
    /**
     * n is the only non-final field. It is null when none was given or after takeInputStream.
     */
    private ParcelFileDescriptor n;
    private final boolean o;
    private final boolean p;
    private final long q;
    private final boolean r;

    public FileDescriptorParcel() {
        // Has no descriptor, all flags false and a length of 0.
        this(null, false, false, 0L, false);
    }

    /**
     * Stores its arguments as given. The creator calls this with the values it read, or with null,
     * false and 0 for fields absent from the parcel.
     */
    public FileDescriptorParcel(ParcelFileDescriptor fileDescriptor, boolean firstFlag, boolean secondFlag, long length, boolean thirdFlag) {
        this.n = fileDescriptor;
        this.o = firstFlag;
        this.p = secondFlag;
        this.q = length;
        this.r = thirdFlag;
    }

    /**
     * Returns the descriptor without giving it up, so it stays owned by this object and can still
     * be taken later.
     */
    final synchronized ParcelFileDescriptor getFileDescriptor() {
        return this.n;
    }

    // Hands the descriptor over to the returned stream; later calls return null.
    public final synchronized InputStream takeInputStream() {
        if (this.n == null) {
            return null;
        }
        // AutoCloseInputStream closes the descriptor when the stream is closed, so closing the
        // stream is now the caller's job.
        ParcelFileDescriptor.AutoCloseInputStream autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(this.n);
        // Clearing the field inside the same lock that read it means two callers can never both
        // wrap the same descriptor.
        this.n = null;
        return autoCloseInputStream;
    }

    public final synchronized long getLength() {
        return this.q;
    }

    /**
     * Only the read is locked, so the answer can be stale once takeInputStream() hands the
     * descriptor off.
     */
    public final boolean hasFileDescriptor() {
        ParcelFileDescriptor fileDescriptor;
        synchronized (this) {
            fileDescriptor = this.n;
        }
        // The comparison runs on the local copy, outside the lock.
        return fileDescriptor != null;
    }

    public final synchronized boolean getSecondFlag() {
        return this.p;
    }

    public final synchronized boolean getFirstFlag() {
        return this.o;
    }

    public final synchronized boolean getThirdFlag() {
        return this.r;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids 2 to 6 fix the parcel layout that readers depend on. Renumbering them breaks
        // reading.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // Once takeInputStream() has taken it the descriptor is null. Passing false omits the field
        // instead of writing a null.
        SafeParcelWriter.writeParcelable(parcel, 2, getFileDescriptor(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 3, getFirstFlag());
        SafeParcelWriter.writeBoolean(parcel, 4, getSecondFlag());
        SafeParcelWriter.writeLong(parcel, 5, getLength());
        SafeParcelWriter.writeBoolean(parcel, 6, getThirdFlag());
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
