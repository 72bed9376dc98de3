/*
 * Writes and reads Parcel fields only when the tool's version falls in the range where each field
 * exists, so parcels from different versions stay readable. An ineligible field is skipped on
 * write, and on read it returns null, 0 or false without consuming any bytes. The stream carries
 * no field markers, so writer and reader must make the same calls, in the same order, with the
 * same version arguments. Single-version overloads check addedInVersion only; two-version
 * overloads also exclude every version at or after removedInVersion.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParcelTool {

    /**
     * Every eligibility check compares against this version; when reading through
     * VersionableParcel.wrap it is the version found in the parcel's header.
     */
    public final Version version;
    public final Parcel  parcel;

    ParcelTool(Version version, Parcel parcel) {
        this.version = version;
        this.parcel = parcel;
    }

    /**
     * Example: a 2.1 tool writes a value added in 2.0 (same major, 0 <= 1) but skips one added in
     * 2.2. Parcel.writeValue stores a type tag so readOptional can rebuild the value.
     */
    public void writeOptional(Version addedInVersion, Object value) {
        if (version.isEligible(addedInVersion)) {
            parcel.writeValue(value);
        }
    }

    /**
     * A null removedInVersion means never removed; a 2.1 tool skips a field added in 1.0 and
     * removed in 2.1, but writes it if it is removed in 3.0.
     */
    public void writeOptional(Version addedInVersion, Version removedInVersion, Object value) {
        if (version.isEligible(addedInVersion, removedInVersion)) {
            parcel.writeValue(value);
        }
    }

    /**
     * The cast is unchecked, so a stored value that is not a T fails with ClassCastException where
     * the caller uses it, not here.
     */
    public <T> T readOptional(Version addedInVersion) {
        return version.isEligible(addedInVersion)
            ? (T) parcel.readValue(ParcelTool.class.getClassLoader())
            : null;
    }

    public <T> T readOptional(Version addedInVersion, Version removedInVersion) {
        return version.isEligible(addedInVersion, removedInVersion)
            ? (T) parcel.readValue(ParcelTool.class.getClassLoader())
            : null;
    }

    public void writeString(Version addedInVersion, String str) {
        if (version.isEligible(addedInVersion)) {
            parcel.writeString(str);
        }
    }

    public void writeString(Version addedInVersion, Version removedInVersion, String str) {
        if (version.isEligible(addedInVersion, removedInVersion)) {
            parcel.writeString(str);
        }
    }

    /**
     * An absent field reads as null, just like a null string that was written.
     */
    public String readString(Version addedInVersion) {
        return version.isEligible(addedInVersion) ? parcel.readString() : null;
    }

    public String readString(Version addedInVersion, Version removedInVersion) {
        return version.isEligible(addedInVersion, removedInVersion) ? parcel.readString() : null;
    }

    public void writeInt(Version addedInVersion, int value) {
        if (version.isEligible(addedInVersion)) {
            parcel.writeInt(value);
        }
    }

    public void writeInt(Version addedInVersion, Version removedInVersion, int value) {
        if (version.isEligible(addedInVersion, removedInVersion)) {
            parcel.writeInt(value);
        }
    }

    /**
     * An absent field reads as 0, indistinguishable from a written 0.
     */
    public int readInt(Version addedInVersion) {
        return version.isEligible(addedInVersion) ? parcel.readInt() : 0;
    }

    public int readInt(Version addedInVersion, Version removedInVersion) {
        return version.isEligible(addedInVersion, removedInVersion) ? parcel.readInt() : 0;
    }

    public void writeLong(Version addedInVersion, long value) {
        if (version.isEligible(addedInVersion)) {
            parcel.writeLong(value);
        }
    }

    public void writeLong(Version addedInVersion, Version removedInVersion, long value) {
        if (version.isEligible(addedInVersion, removedInVersion)) {
            parcel.writeLong(value);
        }
    }

    public long readLong(Version addedInVersion) {
        return version.isEligible(addedInVersion) ? parcel.readLong() : 0;
    }

    public long readLong(Version addedInVersion, Version removedInVersion) {
        return version.isEligible(addedInVersion, removedInVersion) ? parcel.readLong() : 0;
    }

    /**
     * The boolean is stored as a single byte, 1 or 0.
     */
    public void writeBoolean(Version addedInVersion, boolean value) {
        if (version.isEligible(addedInVersion)) {
            parcel.writeByte((byte) (value ? 1 : 0));
        }
    }

    public void writeBoolean(Version addedInVersion, Version removedInVersion, boolean value) {
        if (version.isEligible(addedInVersion, removedInVersion)) {
            parcel.writeByte((byte) (value ? 1 : 0));
        }
    }

    /**
     * Short-circuits, so an ineligible version reads no byte; any byte other than 1 reads as
     * false.
     */
    public boolean readBoolean(Version addedInVersion) {
        return version.isEligible(addedInVersion) && parcel.readByte() == 1;
    }

    public boolean readBoolean(Version addedInVersion, Version removedInVersion) {
        return version.isEligible(addedInVersion, removedInVersion) && parcel.readByte() == 1;
    }

    public void writeParcelable(Version addedInVersion, Parcelable parcelable) {
        if (version.isEligible(addedInVersion)) {
            parcel.writeParcelable(parcelable, 0);
        }
    }

    public void writeParcelable(Version addedInVersion, Version removedInVersion, Parcelable parcelable) {
        if (version.isEligible(addedInVersion, removedInVersion)) {
            parcel.writeParcelable(parcelable, 0);
        }
    }

    /**
     * Classes are resolved through ParcelTool's class loader, matching the 0 flags used when
     * writing.
     */
    public <T> T readParcelable(Version addedInVersion) {
        return version.isEligible(addedInVersion)
            ? (T) parcel.readParcelable(ParcelTool.class.getClassLoader())
            : null;
    }

    public <T> T readParcelable(Version addedInVersion, Version removedInVersion) {
        return version.isEligible(addedInVersion, removedInVersion)
            ? (T) parcel.readParcelable(ParcelTool.class.getClassLoader())
            : null;
    }

    /**
     * The extra length int lets readByteArray size the array before Parcel.readByteArray fills it;
     * the array must be non-null because its length is read.
     */
    public void writeByteArray(Version addedInVersion, byte[] array) {
        if (version.isEligible(addedInVersion)) {
            parcel.writeInt(array.length);
            parcel.writeByteArray(array);
        }
    }

    public void writeByteArray(Version addedInVersion, Version removedInVersion, byte[] array) {
        if (version.isEligible(addedInVersion, removedInVersion)) {
            parcel.writeInt(array.length);
            parcel.writeByteArray(array);
        }
    }

    /**
     * Rejects a negative length or one larger than the bytes left before allocating; e.g. 100 with
     * 40 bytes remaining throws BadParcelableException. Callers have already passed a check at
     * least as strict, so readInt's own gate also passes.
     */
    private int readByteArrayLength(Version addedInVersion) {
        int length = readInt(addedInVersion);
        if (length < 0 || length > parcel.dataAvail()) {
            throw new BadParcelableException("Invalid byte array length: " + length);
        }
        return length;
    }

    public byte[] readByteArray(Version addedInVersion) {
        if (version.isEligible(addedInVersion)) {
            byte[] array = new byte[readByteArrayLength(addedInVersion)];
            parcel.readByteArray(array);
            return array;
        }
        return null;
    }

    public byte[] readByteArray(Version addedInVersion, Version removedInVersion) {
        if (version.isEligible(addedInVersion, removedInVersion)) {
            byte[] array = new byte[readByteArrayLength(addedInVersion)];
            parcel.readByteArray(array);
            return array;
        }
        return null;
    }

    /**
     * Returns null rather than an empty list when the field is absent in this version.
     */
    public <T> List<T> readTypedList(Version addedInVersion, Parcelable.Creator<T> creator) {
        List<T> list = null;
        if (version.isEligible(addedInVersion)) {
            list = new ArrayList<>();
            parcel.readTypedList(list, creator);
        }
        return list;
    }

    public <T> List<T> readTypedList(Version addedInVersion, Version removedInVersion, Parcelable.Creator<T> creator) {
        List<T> list = null;
        if (version.isEligible(addedInVersion, removedInVersion)) {
            list = new ArrayList<>();
            parcel.readTypedList(list, creator);
        }
        return list;
    }

    public <T extends Parcelable> void writeTypedList(Version addedInVersion, List<T> list) {
        if (version.isEligible(addedInVersion)) {
            parcel.writeTypedList(list);
        }
    }

    public <T extends Parcelable> void writeTypedList(Version addedInVersion, Version removedInVersion, List<T> list) {
        if (version.isEligible(addedInVersion, removedInVersion)) {
            parcel.writeTypedList(list);
        }
    }
}
