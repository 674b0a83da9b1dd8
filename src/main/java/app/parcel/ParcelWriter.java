/*
 * Serializes values into a Parcel as a sequence of tagged fields, each preceded by a header int
 * that carries a parameter id and the payload size. Fixed-size values get a single packed header.
 * Variable-size values get an extended header: a marker int, then a size slot that is back-filled
 * once the payload is written. A whole object is wrapped the same way by pairing beginObjectHeader
 * with finishObjectHeader around its field writes. The returned positions are the only state, so
 * each begin call must be matched by its finish call, with inner sections finished first.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {

    /**
     * Opens an extended section under the fixed id 20293; the returned position must later be
     * passed to finishObjectHeader, after every field of the object is written.
     */
    public static int beginObjectHeader(Parcel parcel) {
        return beginHeader(parcel, 20293);
    }

    public static void finishObjectHeader(Parcel parcel, int headerSize) {
        finishHeader(parcel, headerSize);
    }

    /**
     * Booleans take a full 4-byte int, 1 for true and 0 for false, behind a packed header
     * declaring size 4.
     */
    public static void writeBoolean(Parcel parcel, int parameterId, boolean value) {
        writeHeader(parcel, parameterId, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * Null handling shared by every nullable writer here: with writeIfNull the field is written
     * with a size-0 header and no payload; without it nothing at all is written, so the field is
     * absent.
     */
    public static void writeBooleanObject(
            Parcel parcel, int parameterId, Boolean value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, parameterId, 0);
            }
            return;
        }
        writeHeader(parcel, parameterId, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeBundle(
            Parcel parcel, int parameterId, Bundle bundle, boolean writeIfNull) {
        if (bundle == null) {
            if (writeIfNull) {
                writeHeader(parcel, parameterId, 0);
            }
            return;
        }
        // The Bundle's encoded length is unknown up front, so the size is back-filled by
        // finishHeader after writing.
        int headerSize = beginHeader(parcel, parameterId);
        parcel.writeBundle(bundle);
        finishHeader(parcel, headerSize);
    }

    public static void writeDouble(Parcel parcel, int parameterId, double value) {
        // Doubles, like longs, declare an 8-byte payload.
        writeHeader(parcel, parameterId, 8);
        parcel.writeDouble(value);
    }

    public static void writeDoubleObject(
            Parcel parcel, int parameterId, Double value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, parameterId, 0);
            }
            return;
        }
        writeHeader(parcel, parameterId, 8);
        parcel.writeDouble(value);
    }

    public static void writeFloat(Parcel parcel, int parameterId, float value) {
        writeHeader(parcel, parameterId, 4);
        parcel.writeFloat(value);
    }

    public static void writeFloatObject(
            Parcel parcel, int parameterId, Float value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, parameterId, 0);
            }
            return;
        }
        writeHeader(parcel, parameterId, 4);
        parcel.writeFloat(value);
    }

    public static void writeStrongBinder(
            Parcel parcel, int parameterId, IBinder value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, parameterId, 0);
            }
            return;
        }
        int headerSize = beginHeader(parcel, parameterId);
        parcel.writeStrongBinder(value);
        finishHeader(parcel, headerSize);
    }

    public static void writeInt(Parcel parcel, int parameterId, int value) {
        writeHeader(parcel, parameterId, 4);
        parcel.writeInt(value);
    }

    public static void writeIntArray(
            Parcel parcel, int parameterId, int[] value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, parameterId, 0);
            }
            return;
        }
        int headerSize = beginHeader(parcel, parameterId);
        parcel.writeIntArray(value);
        finishHeader(parcel, headerSize);
    }

    public static void writeLong(Parcel parcel, int parameterId, long value) {
        writeHeader(parcel, parameterId, 8);
        parcel.writeLong(value);
    }

    public static void writeLongObject(
            Parcel parcel, int parameterId, Long value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, parameterId, 0);
            }
            return;
        }
        writeHeader(parcel, parameterId, 8);
        parcel.writeLong(value);
    }

    public static void writeParcelable(
            Parcel parcel, int parameterId, Parcelable value,
            int flags, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, parameterId, 0);
            }
            return;
        }
        int headerSize = beginHeader(parcel, parameterId);
        value.writeToParcel(parcel, flags);
        finishHeader(parcel, headerSize);
    }

    /**
     * A short is widened and stored as a 4-byte int, so its header declares size 4.
     */
    public static void writeShort(Parcel parcel, int parameterId, short value) {
        writeHeader(parcel, parameterId, 4);
        parcel.writeInt(value);
    }

    public static void writeString(
            Parcel parcel, int parameterId, String value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, parameterId, 0);
            }
            return;
        }
        int headerSize = beginHeader(parcel, parameterId);
        parcel.writeString(value);
        finishHeader(parcel, headerSize);
    }

    public static void writeStringList(
            Parcel parcel, int parameterId, List<String> value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, parameterId, 0);
            }
            return;
        }
        int headerSize = beginHeader(parcel, parameterId);
        parcel.writeStringList(value);
        finishHeader(parcel, headerSize);
    }

    public static <T extends Parcelable> void writeTypedArray(
            Parcel parcel, int parameterId, T[] value,
            int flags, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, parameterId, 0);
            }
            return;
        }
        // Array layout inside the section: the element count, then for each element either a 0 for
        // null or a size slot followed by the element's bytes.
        int headerSize = beginHeader(parcel, parameterId);
        int length = value.length;
        parcel.writeInt(length);
        for (int i = 0; i < length; ++i) {
            T item = value[i];
            if (item == null) {
                // A lone 0 takes the place of the size slot to mark a null element; no payload
                // follows.
                parcel.writeInt(0);
            } else {
                // The caller's flags are forwarded to each element's writeToParcel.
                writeTypedObject(parcel, item, flags);
            }
        }
        finishHeader(parcel, headerSize);
    }

    public static <T extends Parcelable> void writeTypedList(
            Parcel parcel, int parameterId, List<T> value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, parameterId, 0);
            }
            return;
        }
        int headerSize = beginHeader(parcel, parameterId);
        int length = value.size();
        parcel.writeInt(length);
        for (int i = 0; i < length; ++i) {
            T item = value.get(i);
            if (item == null) {
                parcel.writeInt(0);
            } else {
                // Unlike writeTypedArray, list elements are always written with flags 0.
                writeTypedObject(parcel, item, 0);
            }
        }
        finishHeader(parcel, headerSize);
    }

    // Writes a header whose size is filled in later by finishHeader; returns the position after it.
    private static int beginHeader(Parcel parcel, int parameterId) {
        // Setting all of the high 16 bits marks an extended header, meaning the size is held in
        // the next int rather than packed into this one; the 0 written next is only a placeholder.
        parcel.writeInt(parameterId | 0xFFFF0000);
        parcel.writeInt(0);
        // The returned value is where the payload starts; finishHeader relies on the size slot
        // lying exactly 4 bytes before it.
        return parcel.dataPosition();
    }

    // Goes back to the size slot before the given position and writes the length of the data written since.
    private static void finishHeader(Parcel parcel, int headerSize) {
        int afterHeaderPosition = parcel.dataPosition();
        parcel.setDataPosition(headerSize - 4);
        // Example: beginHeader at position 40 writes two ints and returns 48; the payload ends at
        // 60, so 12 is written into the slot at 44.
        parcel.writeInt(afterHeaderPosition - headerSize);
        // Restoring the end position makes later writes append after the payload instead of
        // overwriting it.
        parcel.setDataPosition(afterHeaderPosition);
    }

    // Packs the parameter id into the low 16 bits and the data size into the high 16 bits.
    private static void writeHeader(Parcel parcelIn, int parameterId, int size) {
        // Example: id 3 with size 4 becomes 0x00040003; both the id and the size must fit in 16
        // bits or they overlap in the packed int.
        parcelIn.writeInt(parameterId | size << 16);
    }

    // Writes a placeholder, the item itself, then overwrites the placeholder with the item's size.
    private static <T extends Parcelable> void writeTypedObject(
            Parcel parcelIn, T value, int flags) {
        int headerSize = parcelIn.dataPosition();
        parcelIn.writeInt(1);
        int afterHeaderPosition = parcelIn.dataPosition();
        value.writeToParcel(parcelIn, flags);
        int afterItemPosition = parcelIn.dataPosition();
        // Example: slot at 100, payload from 104 to 116, so 12 replaces the placeholder at 100 and
        // the position returns to 116.
        parcelIn.setDataPosition(headerSize);
        int itemSize = afterItemPosition - afterHeaderPosition;
        parcelIn.writeInt(itemSize);
        parcelIn.setDataPosition(afterItemPosition);
    }
}
