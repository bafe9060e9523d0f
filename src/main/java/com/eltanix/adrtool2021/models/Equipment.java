/*
 * Builds a named piece of equipment with a main image and up to two small icons, each resolved
 * through the Preferences singleton by prefixing a name with @drawable/. The constructor loads the
 * main image first, then asks two switch lookups which icon names apply. Either lookup returns
 * null for names it does not list, and the matching icon field then stays null, so callers of the
 * icon getters must handle null.
 */
package com.eltanix.adrtool2021.models;

import android.graphics.drawable.Drawable;

import com.eltanix.adrtool2021.commons.Preferences;

import java.io.Serializable;

public class Equipment implements Serializable {

    private String equipmentName;
    private Drawable equipmentDrawable;
    private Drawable equipmentIcon1Drawable;
    private Drawable equipmentIcon2Drawable;

    public String getEquipmentName() {
        return equipmentName;
    }

    public Drawable getEquipmentDrawable() {
        return equipmentDrawable;
    }

    public Drawable getEquipmentIcon1Drawable() {
        return equipmentIcon1Drawable;
    }

    public Drawable getEquipmentIcon2Drawable() {
        return equipmentIcon2Drawable;
    }

    /**
     * A null drawableName reaches the string switch and throws NullPointerException, but only
     * after the main drawable lookup.
     */
    public Equipment(String equipmentName, String drawableName) {
        this.equipmentName = equipmentName;
        equipmentDrawable = Preferences.getInstance().getDrawable("@drawable/" + drawableName);
        String icon1Path = getIcon1Path(drawableName);
        String icon2Path = getIcon2Path(drawableName);
        if (icon1Path != null) {
            equipmentIcon1Drawable = Preferences.getInstance().getDrawable("@drawable/" + icon1Path);
        }
        if (icon2Path != null) {
            equipmentIcon2Drawable = Preferences.getInstance().getDrawable("@drawable/" + icon2Path);
        }
    }

    /**
     * Five protective items share the human icon, and eye rinsing has its own, e.g.
     * ic_equipment_escape_mask yields ic_equipment_icon_human.
     */
    private String getIcon1Path(String drawableName) {
        switch (drawableName) {
            case "ic_equipment_protective_gloves":
            case "ic_equipment_warning_vest":
            case "ic_equipment_flashlight":
            case "ic_equipment_escape_mask":
            case "ic_equipment_eye_protection":
                return "ic_equipment_icon_human";
            case "ic_equipment_eye_rinsing":
                return "ic_equipment_icon_eye_rinse";
            default:
                return null;
        }
    }

    /**
     * Escape mask and eye rinsing get the calendar icon and the flashlight the battery icon, so
     * the flashlight ends with both the human and battery icons.
     */
    private String getIcon2Path(String drawableName) {
        switch (drawableName) {
            case "ic_equipment_escape_mask":
            case "ic_equipment_eye_rinsing":
                return "ic_equipment_icon_calendar";
            case "ic_equipment_flashlight":
                return "ic_equipment_icon_battery";
            default:
                return null;
        }
    }

}
