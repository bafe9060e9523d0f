/*
 * Serializable Lombok data holder pairing an ADR id with a description and an Integer allowed
 * value.
 */
package com.eltanix.adrtool2021.models;

import java.io.Serializable;

import lombok.Data;

@Data
public class Carriage implements Serializable {
    private Integer adrId;
    private String description;
    private Integer allowed;
}
