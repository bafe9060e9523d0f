/*
 * Serializable code-and-description pair, built in that argument order.
 */
package com.eltanix.adrtool2021.models;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class Dictionary implements Serializable {

    private String code;
    private String description;
}
