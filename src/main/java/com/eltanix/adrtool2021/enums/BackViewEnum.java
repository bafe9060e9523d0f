/*
 * Names the three destinations a back action can lead to: home, news or exit.
 */
package com.eltanix.adrtool2021.enums;

public enum BackViewEnum {
    HOME,
    NEWS,
    EXIT
}
