/*
 * Round-trips FileDescriptorParcel through a Robolectric Parcel. It checks that every field comes
 * back and that the copied descriptor can be taken as a stream only once. roundTrip rewinds the
 * parcel to 0 before reading, because writing leaves the position at the end of the data.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDescriptorParcelTest {
    private static FileDescriptorParcel roundTrip(FileDescriptorParcel original) {
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return FileDescriptorParcel.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void parcelKeepsFlagsLengthAndDescriptorWhichIsHandedOnOnce() throws IOException {
        File file = File.createTempFile("parcel", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), "maze".getBytes(StandardCharsets.UTF_8));
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        FileDescriptorParcel copy = roundTrip(new FileDescriptorParcel(descriptor, true, false, 1234L, true));
        // The original is closed before the copy is read, so the read below relies on the copy's
        // own descriptor.
        descriptor.close();
        assertTrue(copy.getFirstFlag());
        assertFalse(copy.getSecondFlag());
        assertEquals(1234L, copy.getLength());
        assertTrue(copy.getThirdFlag());
        assertTrue(copy.hasFileDescriptor());
        try (InputStream in = copy.takeInputStream()) {
            assertEquals("maze", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The first take cleared the descriptor, so a second take gives null.
        assertNull(copy.takeInputStream());
        assertFalse(copy.hasFileDescriptor());

        // A default object writes no field 2, so the copy has no descriptor either.
        assertFalse(roundTrip(new FileDescriptorParcel()).hasFileDescriptor());
    }
}
