/*
 * Base for stored records that a user can mark as favourite and annotate with a note, with both
 * saved as columns. Subclasses supply a type code and a title for a given index. Equality and
 * hashing go only by the record id (mId), so two records count as the same favourite when their
 * ids match, whatever the other fields hold.
 */
package com.galvinex.solat.common.entity;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public abstract class Favouritable extends Model {
    /**
     * Codes that subclasses can return from getType to tell the kinds of favourite apart.
     */
    public static final int TYPE_QURAN = 1;
    public static final int TYPE_PRAYER = 2;
    public static final int TYPE_DOA = 3;
    public static final int TYPE_JUZ = 4;

    public abstract String getTitle(int index);

    @Column(name = "favourite")
    public boolean favourite = false;

    @Column(name = "note")
    public String note = "";

    /**
     * Two records are equal only when this one has a non-null mId equal to the other's. A record
     * with a null mId is unequal to everything, including itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof Favouritable) {
                if (mId != null) {
                    Log.d("Favourite", mId + ", " + ((Favouritable) obj).mId);
                    boolean result = mId.equals(((Favouritable) obj).mId);
                    Log.d("Favourite", "equals: " + result);
                    return result;
                } else {
                    Log.d("Favourite", "mId is null");
                }
            } else {
                Log.d("Favourite", "obj is not favouritable");
            }
        } else {
            Log.d("Favourite", "obj is null");
        }
        return false;
    }

    /**
     * Parses the decimal form of mId, so equal ids give equal hashes. A null mId becomes the text
     * "null", and a value outside int range also fails to parse; both fall back to -1.
     */
    @Override
    public int hashCode() {
        int hash = -1;
        try {
            hash = Integer.parseInt("" + mId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            hash = -1;
        }
        return hash;
    }

    public abstract int getType();
}
