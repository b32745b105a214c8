/*
 * Rebuilds a FileDescriptorParcel by walking the SafeParcel fields between the object header and
 * its end position. Each known id overwrites a local default, so a missing field leaves null,
 * false or 0L, and a repeated id keeps its last value. Unknown ids are skipped instead of failing
 * the read.
 */
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a FileDescriptorParcel back from the fields 2 to 6 that its writeToParcel writes.
 */
public final class FileDescriptorParcelCreator implements Parcelable.Creator<FileDescriptorParcel> {
    @Override
    public final FileDescriptorParcel createFromParcel(Parcel parcel) {
        // validateObjectHeader gives the position where this object's fields end. The loop stops
        // there rather than at the end of the parcel, since other data may follow.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ParcelFileDescriptor fileDescriptor = null;
        boolean firstFlag = false;
        boolean secondFlag = false;
        long length = 0L;
        boolean thirdFlag = false;
        // Each pass reads one field header and then exactly that field's payload, which moves
        // dataPosition forward.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    fileDescriptor = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                    break;
                case 3:
                    firstFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    secondFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    length = SafeParcelReader.readLong(parcel, header);
                    break;
                case 6:
                    thirdFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if reading did not stop exactly at end, for example when a field's size ran past
        // the object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FileDescriptorParcel(fileDescriptor, firstFlag, secondFlag, length, thirdFlag);
    }

    @Override
    public final FileDescriptorParcel[] newArray(int size) {
        return new FileDescriptorParcel[size];
    }
}
