/*
 * Name and value pair for one table row, with Lombok-generated accessors.
 */
package com.eltanix.adrtool2021.models;

import lombok.Data;

@Data
public class TableARow {

    private String rowName;
    private String rowValue;

    public TableARow(String name, String value) {
        this.rowName = name;
        this.rowValue = value;
    }
}
