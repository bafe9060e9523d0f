/*
 * Holds one tunnel restriction entry for a mode of transport, with Lombok generating accessors,
 * equals, hashCode, toString and a builder; entries sort by the declaration order of their mode of
 * transport.
 */
package com.eltanix.adrtool2021.models;

import com.eltanix.adrtool2021.enums.ModeOfTransportEnum;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Data
@Builder
@ToString
public class TunnelRestrictions implements Comparable<TunnelRestrictions> {
    Integer id;
    ModeOfTransportEnum modeOfTransport;
    String tunnelRestriction;
    String tunnelRestrictionDesc;
    Boolean a;
    Boolean b;
    Boolean c;
    Boolean d;
    Boolean e;

    @Override
    public int compareTo(TunnelRestrictions other) {
        // Only the mode's ordinal decides, so entries sharing a mode compare as 0, and a null mode
        // in either object throws NullPointerException.
        if (other.modeOfTransport.ordinal() < this.modeOfTransport.ordinal()) {
            return 1;
        }
        else if (other.modeOfTransport.ordinal() > this.modeOfTransport.ordinal()) {
            return -1;
        }
        return 0;
    }
}
