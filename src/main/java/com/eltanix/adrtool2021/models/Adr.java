package com.eltanix.adrtool2021.models;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lombok.Data;

/**
 * One adr_data row. The Table A values are kept as read (NULL stays null). The PSN map, the
 * special provision lists and the carriage are filled later by DatabaseHelper.
 */
@Data
public class Adr {

    private Integer adrId;
    private Integer un1;
    private String class3a;
    private String classificationCode3b;
    private String packingGroup4;
    private String labels5;
    private String specialProvisions6;
    private String limitedQuantities7a;
    private String exceptedQuantities7b;
    private String packingInstructions8;
    private String specialPackingProvisions9a;
    private String mixedPackingProvisions9b;
    private String portableTanksAndBulkContainersInstructions10;
    private String portableTanksAndBulkContainersSpecialProvisions11;
    private String adrTankCode12;
    private String adrTankSpecialProvisions13;
    private String vehicleForTankCarriage14;
    private String transportCategoryTunnelRestrictionCode15;
    private String specialProvisionsForCarriagePackages16;
    private String specialProvisionsForCarriageBulk17;
    private String specialProvisionsForCarriageLoadingUnloadingHandling18;
    private String specialProvisionsForCarriageOperation19;
    private String hazardIdentificationNo20;
    private String carriageRestrictions21;
    private String technicalName22;
    private String lqLimit46;
    private String eqLimit24;
    private String transportCategory44;
    private String limit25;
    private String multiplier26;
    private String hcdgLimitPackages27;
    private String hcdgLimitBulk28;
    private String hcdgLimitTanks29;
    private String foodPrecautions30;
    /**
     * From col_31, the numeric column right after the HCDG limits col_27..col_29 (packages, bulk,
     * tanks; 1.10.3). col_43b, the other unnamed numeric column, sits with the 1.1.3.6 columns
     * (col_44 transport category), which col_25/col_26/col_44 already cover. Compared with the
     * calculator quantity (kg or L); null when col_31 is not a number.
     */
    private Float hcdgLimit;
    private String tunnelRestrictionCode45;
    private String tunnelRestrictionCode45b;
    private String passageForbiddenThroughTunnelsOfCategory35;
    private String passageAllowedThroughTunnelsOfCategory36;
    private String hazardIdentificationNo38;
    private String vehicleAndPersonalEquipmentForCrew39;
    private String maxQuantityPerTransportUnit47;
    private String classificationCodeMeaning48;
    private String mixedLoadingRestrictions50;
    private Integer hcdgId51;
    private String eurotunnelRestrictions52;

    /**
     * PSN per locale (key = LanguageEnum locale).
     */
    private HashMap<String, String> psnMap = new HashMap<>();
    private List<Dictionary> specialProvisionsList = new ArrayList<>();
    private List<Dictionary> specialProvisionsLoadingUnloadingList = new ArrayList<>();
    private List<Dictionary> specialProvisionsPackagesList = new ArrayList<>();
    private List<Dictionary> specialProvisionsCarriageOperation = new ArrayList<>();
    private Carriage carriage;

    /**
     * Reads a row queried with DatabaseModel.ADR_DATA_COLUMNS, by position. col_23, col_32,
     * col_43b and col_49 are not used.
     */
    public static Adr toAdr(Cursor cursor) {
        Adr adr = new Adr();
        adr.adrId = cursor.isNull(0) ? null : cursor.getInt(0);
        adr.un1 = cursor.isNull(1) ? null : cursor.getInt(1);
        adr.class3a = cursor.getString(2);
        adr.classificationCode3b = cursor.getString(3);
        adr.packingGroup4 = cursor.getString(4);
        adr.labels5 = cursor.getString(5);
        adr.specialProvisions6 = cursor.getString(6);
        adr.limitedQuantities7a = cursor.getString(7);
        adr.exceptedQuantities7b = cursor.getString(8);
        adr.packingInstructions8 = cursor.getString(9);
        adr.specialPackingProvisions9a = cursor.getString(10);
        adr.mixedPackingProvisions9b = cursor.getString(11);
        adr.portableTanksAndBulkContainersInstructions10 = cursor.getString(12);
        adr.portableTanksAndBulkContainersSpecialProvisions11 = cursor.getString(13);
        adr.adrTankCode12 = cursor.getString(14);
        adr.adrTankSpecialProvisions13 = cursor.getString(15);
        adr.vehicleForTankCarriage14 = cursor.getString(16);
        adr.transportCategoryTunnelRestrictionCode15 = cursor.getString(17);
        adr.specialProvisionsForCarriagePackages16 = cursor.getString(18);
        adr.specialProvisionsForCarriageBulk17 = cursor.getString(19);
        adr.specialProvisionsForCarriageLoadingUnloadingHandling18 = cursor.getString(20);
        adr.specialProvisionsForCarriageOperation19 = cursor.getString(21);
        adr.hazardIdentificationNo20 = cursor.getString(22);
        adr.carriageRestrictions21 = cursor.getString(23);
        adr.technicalName22 = cursor.getString(24);
        // 25: col_23
        adr.lqLimit46 = cursor.getString(26);
        adr.eqLimit24 = cursor.getString(27);
        adr.transportCategory44 = cursor.getString(28);
        adr.limit25 = cursor.getString(29);
        adr.multiplier26 = cursor.getString(30);
        adr.hcdgLimitPackages27 = cursor.getString(31);
        adr.hcdgLimitBulk28 = cursor.getString(32);
        adr.hcdgLimitTanks29 = cursor.getString(33);
        adr.foodPrecautions30 = cursor.getString(34);
        adr.hcdgLimit = toFloat(cursor.getString(35));
        // 36: col_32
        adr.tunnelRestrictionCode45 = cursor.getString(37);
        adr.tunnelRestrictionCode45b = cursor.getString(38);
        adr.passageForbiddenThroughTunnelsOfCategory35 = cursor.getString(39);
        adr.passageAllowedThroughTunnelsOfCategory36 = cursor.getString(40);
        adr.hazardIdentificationNo38 = cursor.getString(41);
        adr.vehicleAndPersonalEquipmentForCrew39 = cursor.getString(42);
        // 43: col_43b
        adr.maxQuantityPerTransportUnit47 = cursor.getString(44);
        adr.classificationCodeMeaning48 = cursor.getString(45);
        // 46: col_49
        adr.mixedLoadingRestrictions50 = cursor.getString(47);
        adr.hcdgId51 = toInteger(cursor.getString(48));
        adr.eurotunnelRestrictions52 = cursor.getString(49);
        return adr;
    }

    /**
     * The UN number with 4 digits (e.g. "0004"), "" when missing.
     */
    public String getUn1AsString() {
        return un1 == null ? "" : String.format(Locale.ROOT, "%04d", un1);
    }

    /**
     * Null when col_44 is not a number.
     */
    public Integer getTransportCategory44Integer() {
        return toInteger(transportCategory44);
    }

    /**
     * Null when col_25 is not a number (e.g. "unlimited"): no orange plates by 1.1.3.6.
     */
    public Integer getLimit25Integer() {
        return toInteger(limit25);
    }

    /**
     * Never null: 0 when col_26 is not a number, so such an entry adds no 1.1.3.6 points.
     */
    public Integer getMultiplier26Integer() {
        Integer multiplier = toInteger(multiplier26);
        return multiplier == null ? 0 : multiplier;
    }

    /**
     * One line per provision: "code description". A description that already starts with its code
     * (the missing-data text) is not prefixed again.
     */
    public String getDictionaryListAsString(List<Dictionary> dictionaryList) {
        StringBuilder result = new StringBuilder();
        if (dictionaryList != null) {
            for (Dictionary dictionary : dictionaryList) {
                if (result.length() > 0) {
                    result.append("\n");
                }
                String code = dictionary.getCode() == null ? "" : dictionary.getCode();
                String description = dictionary.getDescription() == null ? "" : dictionary.getDescription();
                if (!code.isEmpty() && !description.startsWith(code)) {
                    result.append(code).append(" ");
                }
                result.append(description);
            }
        }
        return result.toString();
    }

    private static Integer toInteger(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Float toFloat(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Float.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
