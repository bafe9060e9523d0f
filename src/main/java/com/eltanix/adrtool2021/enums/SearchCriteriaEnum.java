package com.eltanix.adrtool2021.enums;

/**
 * Names the three fields a search can run on: UN, PSN or HIN.
 */
public enum SearchCriteriaEnum {
    UN,
    PSN,
    HIN
}
