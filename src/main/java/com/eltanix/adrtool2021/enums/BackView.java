/*
 * Declares three constants, HOME, NEWS and EXIT, with no fields or methods.
 */
package com.eltanix.adrtool2021.enums;

public enum BackView {
    HOME, NEWS, EXIT
}
