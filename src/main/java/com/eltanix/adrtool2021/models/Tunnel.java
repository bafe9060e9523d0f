/*
 * Serializable record of a tunnel with its country, location, ADR tunnel category, remarks, web
 * address and coordinates.
 */
package com.eltanix.adrtool2021.models;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class Tunnel implements Serializable {
  private Integer id;
  private String country;
  private String localisation;
  private String tunnel;
  private String tunnelCategoryAdr;
  private String remarks;
  private String www;
  private Float latitude, longitude;
}
