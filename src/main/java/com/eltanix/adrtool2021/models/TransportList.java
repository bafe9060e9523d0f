/*
 * Named, dated collection of transports stored as strings. The no-argument constructor builds a
 * default list with sentinel id and name and an empty date. The other constructor reads its id as
 * a millisecond timestamp and formats the date from it.
 */
package com.eltanix.adrtool2021.models;

import com.eltanix.adrtool2021.commons.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
public class TransportList implements Serializable {
    /**
     * Name and id given to the list built by the no-argument constructor.
     */
    public static final String LIST_DEFAULT_NAME = "5607762901";
    public static final Long LIST_DEFAULT_ID = -1L;

    private Long transportListId;
    private String transportDateString;
    @Setter
    private String transportListName;
    /**
     * Only a getter is generated, so callers change entries through the returned set.
     */
    private Set<String> transportSet;

    public TransportList() {
        transportListId = TransportList.LIST_DEFAULT_ID;
        transportDateString = "";
        transportListName = TransportList.LIST_DEFAULT_NAME;
        transportSet = new HashSet<>();
    }

    public TransportList(Long id, String name) {
        transportListId = id; // id is used as a millis timestamp
        // For example, an id of 0 gives the date string for the epoch start.
        transportDateString = DateUtils.getDateTimeString(new Date(id));
        transportListName = name;
        transportSet = new HashSet<>();
    }

    /**
     * Sets the date string to now but leaves the id alone, so the two may no longer match.
     */
    public void resetDateTime() {
        transportDateString = DateUtils.getDateTimeString(new Date());
    }
}
