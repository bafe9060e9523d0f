/*
 * Declares three search keys, UN, PSN and HIN, with no fields or methods.
 */
package com.eltanix.adrtool2021.enums;

public enum SearchCriteria {
    UN,
    PSN,
    HIN
}
