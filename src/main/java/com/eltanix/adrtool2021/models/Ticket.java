/*
 * Serializable record of one violation in a country, with its penalty amount held as text and any
 * remarks.
 */
package com.eltanix.adrtool2021.models;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class Ticket implements Serializable {
  private Integer id;
  private String country;
  private String violation;
  private String penalty_amount;
  private String remarks;
}
