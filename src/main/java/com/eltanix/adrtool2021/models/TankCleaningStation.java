/*
 * Serializable record of a tank cleaning station with country, location, name, web address and
 * coordinates, built through Lombok's generated builder.
 */
package com.eltanix.adrtool2021.models;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;

// Station is a Serializable
@Builder
@Data
public class TankCleaningStation implements Serializable {
  private Integer id;
  private String country;
  private String localisation;
  private String name;
  private String www;
  private Float latitude, longitude;
}
