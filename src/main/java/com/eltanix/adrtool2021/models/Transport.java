/*
 * Holds one transport of an ADR entry: the entry id, the quantity, a creation timestamp, a
 * free-text note and points derived from the quantity. The constructor loads the entry through
 * DatabaseHelper and, when one is found, asks Globals.get1136Points for the points.
 * recalculatePoints uses that stored entry again after the quantity changes. Transports compare by
 * timestamp, so sorting puts the oldest first.
 */
package com.eltanix.adrtool2021.models;

import android.os.Build;

import com.eltanix.adrtool2021.commons.Globals;
import com.eltanix.adrtool2021.database.DatabaseHelper;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
public class Transport implements Comparable<Transport> {
    private int adrId;
    private float quantity;
    private float points;
    private long timestamp;
    @Setter
    private String note;

    private Adr adr;

    public Transport(int adrId, float quantity) {
        this(adrId, quantity, new Date());
    }

    public Transport(int adrId, float quantity, Date date) {
        this.adrId = adrId;
        this.quantity = quantity;
        // adr needed for points
        adr = DatabaseHelper.getByAdrId(adrId);
        // When no entry matches the id, points keeps its default of 0.
        if (adr != null) {
            points = Globals.get1136Points(adr, quantity);
        }
        // Stored as epoch milliseconds, the only value compareTo reads.
        timestamp = date.getTime();
        // Starts empty rather than null.
        note = "";
    }

    public void updateNote(String newNote) {
        note = newNote;
    }

    public void recalculatePoints(float newQuantity) {
        quantity = newQuantity;
        // adr is already set
        points = Globals.get1136Points(adr, newQuantity);

    }

    @Override
    public int compareTo(Transport transport) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = Long.compare(timestamp, transport.timestamp); // min API is required
        } else {
            result = Long.compare(timestamp, transport.timestamp);
        }
        return result;
    }

}
