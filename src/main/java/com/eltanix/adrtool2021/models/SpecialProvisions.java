/*
 * Holds a provision code with its text in six language columns, serializable via Java
 * serialization.
 */
package com.eltanix.adrtool2021.models;

import java.io.Serializable;

import lombok.Data;

@Data
public class SpecialProvisions implements Serializable {

    private Integer code;
    private String GB;
    private String PL;
    private String NL;
    private String DE;
    private String FR;
    private String ES;
}
