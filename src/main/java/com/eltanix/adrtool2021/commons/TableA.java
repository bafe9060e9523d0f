/*
 * Turns one Adr record into four insertion-ordered maps of labeled rows. Each row pairs a
 * localized caption from string resources with a value, so different screens can show different
 * subsets of the same transport data. The constructor builds all four maps in one pass, and the
 * getters only hand them out afterwards; nothing is computed lazily. The integer constants are
 * shared keys, so a field such as the UN number sits under the same key in every map that includes
 * it. Insertion order, not key order, decides the order in which rows come out when a map is
 * iterated.
 */
package com.eltanix.adrtool2021.commons;

import android.content.Context;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.models.Adr;
import com.eltanix.adrtool2021.models.TableARow;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Neither the context nor the record is kept after construction; only the values passed into each
 * TableARow remain.
 */
public class TableA {
    /**
     * Each value is a map key, not the column number in its name. Column 4 maps to 4 only because
     * 3a and 3b take 2 and 3, and later keys do not follow their names: column 44 uses 28 and
     * column 46 uses 26. All values are distinct, which matters because a repeated key would
     * silently replace an earlier row in the same map.
     */
    private static final int TABLE_A_1_UN = 0;
    public static final int TABLE_A_2_PSN = 1;
    private static final int TABLE_A_3A_CLASS = 2;
    private static final int TABLE_A_3B_CLASS_CODE = 3;
    private static final int TABLE_A_4_PACKING_GROUP = 4;
    public static final int TABLE_A_5_LABELS = 5;
    public static final int TABLE_A_6_SPECIAL_PROVISIONS = 6;
    private static final int TABLE_A_7A_LIMITED_QUANTITIES = 7;
    private static final int TABLE_A_7B_EXCEPTED_QUANTITIES = 8;
    private static final int TABLE_A_8_PACKING_INSTRUCTIONS = 9;
    private static final int TABLE_A_9A_SPECIAL_PACKING_PROVISIONS = 10;
    private static final int TABLE_A_9B_MIXED_PACKING_PROVISIONS = 11;
    private static final int TABLE_A_10_PORTABLE_TANKS_AND_BULK_CONTAINERS_INSTRUCTIONS = 12;
    private static final int TABLE_A_11_PORTABLE_TANKS_AND_BULK_CONTAINERS_SPECIAL_PROVISIONS = 13;
    private static final int TABLE_A_12_ADR_TANK_CODE = 14;
    private static final int TABLE_A_13_ADR_TANK_SPECIAL_PROVISIONS = 15;
    private static final int TABLE_A_14_VEHICLE_FOR_TANK_CARRIAGE = 16;
    public static final int TABLE_A_15_TRANSPORT_CATEGORY_TUNNEL_RESTRICTION_CODE = 17;
    public static final int TABLE_A_16_SPECIAL_PROVISIONS_FOR_CARRIAGE_PACKAGES = 18;
    private static final int TABLE_A_17_SPECIAL_PROVISIONS_FOR_CARRIAGE_BULK = 19;
    public static final int TABLE_A_18_SPECIAL_PROVISIONS_FOR_CARRIAGE_LOADING_UNLOADING_AND_HANDLING = 20;
    public static final int TABLE_A_19_SPECIAL_PROVISIONS_FOR_CARRIAGE_OPERATION = 21;
    public static final int TABLE_A_20_HAZARD_IDENTIFICATION_NO = 22;

    /**
     * From here on the keys are absent from tableAMap, which holds keys 0 to 22 only.
     */
    private static final int TABLE_A_21_CARRIAGE_RESTRICTIONS = 23;
    private static final int TABLE_A_22_TECHNICAL_NAME_SP_274_318_61_220 = 24;
    private static final int TABLE_A_23_ALTERNATIVE_PSN = 25;

    public static final int TABLE_A_24_EXCEPTED_QUANTITIES_LIMIT_3_5 = 27;
    public static final int TABLE_A_25_LIMIT_1_1_3_6 = 29;
    private static final int TABLE_A_26_MULTIPLIER_1_1_3_6 = 30;
    private static final int TABLE_A_27_HCDG_LIMIT_PACKAGES_1_10 = 31;
    private static final int TABLE_A_28_HCDG_LIMIT_BULK_1_10 = 32;
    private static final int TABLE_A_29_HCDG_LIMIT_TANKS_1_10 = 33;

    private static final int TABLE_A_30_FOOD_PRECAUTIONS_7_5_4_CV28 = 40;

    private static final int TABLE_A_32_SUPERVISION_OF_VEHICLES_8_5 = 41;
    public static final int TABLE_A_35_PASSAGE_FORBIDDEN_THROUGH_TUNNELS_OF_CATEGORY = 35;
    public static final int TABLE_A_36_PASSAGE_ALLOWED_THROUGH_TUNNELS_OF_CATEGORY = 36;

    private static final int TABLE_A_38_HAZARD_IDENTIFICATION_NO_MEANING_5_3_2_3 = 38;

    public static final int TABLE_A_39_VEHICLE_AND_PESONAL_EQUIPMENT_FOR_CREW_8_1_5 = 45;

    private static final int TABLE_A_44_TRANSPORT_CATEGORY_1_1_3_6 = 28;

    public static final int TABLE_A_45_TUNNEL_RESTRICTION_CODE_8_6 = 34;
    public static final int TABLE_A_46_LIMITED_QUANTITIES_3_4 = 26;
    /**
     * Keys 46, 47 and 49 label rows whose value is a second string resource instead of a field of
     * the Adr record.
     */
    public static final int TABLE_A_THE_CEFIC_EMERGENCY_RESPONSE_INTERVENTION_CARDS_ERICARDS = 46;
    public static final int TABLE_A_INTERNATIONAL_CHEMICAL_SAFETY_CARDS = 47;
    private static final int TABLE_A_48_CLASSIFICATION_CODE_MEANING_2_2_X = 39;
    private static final int TABLE_A_47_MAX_QUANTITY_PER_TRANSPORT_UNIT_CV3_CV15 = 42;
    private static final int TABLE_A_49_ADDITIONAL_SELECTED_REMARKS_3_3 = 43;
    private static final int TABLE_A_50_MIXED_LOADING_RESTRICTIONS_7_5_2 = 44;
    private static final int TABLE_A_52_EUROTUNNEL_RESTRICTIONS = 48;
    public static final int TABLE_A_x_EMERGENCY_RESPONSE_GUIDEBOOK = 49;

    /**
     * Holds keys 0 to 22 in ascending order: one row per Table A column 1 to 20, with columns 3, 7
     * and 9 each split into two rows.
     */
    private Map<Integer, TableARow> tableAMap = new LinkedHashMap<>();
    /**
     * The broadest view, with 29 rows. It starts with carriage restrictions (key 23) ahead of the
     * UN number (key 0), so iteration order differs from key order.
     */
    private Map<Integer, TableARow> simplifiedMap = new LinkedHashMap<>();
    /**
     * A smaller view for drivers; two of its values carry trailing blank lines, added in the
     * constructor.
     */
    private Map<Integer, TableARow> simplifiedMapDriver = new LinkedHashMap<>();
    /**
     * Incident view: identification and hazard rows plus the three reference-card rows.
     */
    private Map<Integer, TableARow> simplifiedMapIncident = new LinkedHashMap<>();

    /**
     * Both context and adr must be non-null, since both are dereferenced on the first statement.
     * Every put creates its own TableARow, so the row under a key in one map is a different object
     * from the row with the same key in another map, and changing one leaves the others untouched.
     */
    public TableA(Context context, Adr adr) {
        tableAMap.put(TABLE_A_1_UN, new TableARow(context.getResources().getString(R.string.table_a_1_un), adr.getUn1AsString()));
        // The proper shipping name row gets an empty value in all four maps; no Adr getter is read
        // for it here, so it shows only its caption unless its value is replaced later.
        tableAMap.put(TABLE_A_2_PSN, new TableARow(context.getResources().getString(R.string.table_a_2_psn), ""));

        tableAMap.put(TABLE_A_3A_CLASS, new TableARow(context.getResources().getString(R.string.table_a_3_class), adr.getClass3a()));
        tableAMap.put(TABLE_A_3B_CLASS_CODE, new TableARow(context.getResources().getString(R.string.table_a_3b_class_code), adr.getClassificationCode3b()));
        tableAMap.put(TABLE_A_4_PACKING_GROUP, new TableARow(context.getResources().getString(R.string.table_a_4_packing_group), adr.getPackingGroup4()));
        tableAMap.put(TABLE_A_5_LABELS, new TableARow(context.getResources().getString(R.string.table_a_5_labels), adr.getLabels5()));
        tableAMap.put(TABLE_A_6_SPECIAL_PROVISIONS, new TableARow(context.getResources().getString(R.string.table_a_6_special_provisions), adr.getSpecialProvisions6()));
        tableAMap.put(TABLE_A_7A_LIMITED_QUANTITIES, new TableARow(context.getResources().getString(R.string.table_a_7a_limited_quantities), adr.getLimitedQuantities7a()));
        tableAMap.put(TABLE_A_7B_EXCEPTED_QUANTITIES, new TableARow(context.getResources().getString(R.string.table_a_7b_excepted_quantities), adr.getExceptedQuantities7b()));
        tableAMap.put(TABLE_A_8_PACKING_INSTRUCTIONS, new TableARow(context.getResources().getString(R.string.table_a_8_packing_instructions), adr.getPackingInstructions8()));
        tableAMap.put(TABLE_A_9A_SPECIAL_PACKING_PROVISIONS, new TableARow(context.getResources().getString(R.string.table_a_9a_special_packing_provisions), adr.getSpecialPackingProvisions9a()));
        tableAMap.put(TABLE_A_9B_MIXED_PACKING_PROVISIONS, new TableARow(context.getResources().getString(R.string.table_a_9b_mixed_packing_provisions), adr.getMixedPackingProvisions9b()));

        tableAMap.put(TABLE_A_10_PORTABLE_TANKS_AND_BULK_CONTAINERS_INSTRUCTIONS, new TableARow(context.getResources().getString(R.string.table_a_10_portable_tanks_and_bulk_containers_instructions), adr.getPortableTanksAndBulkContainersInstructions10()));
        tableAMap.put(TABLE_A_11_PORTABLE_TANKS_AND_BULK_CONTAINERS_SPECIAL_PROVISIONS, new TableARow(context.getResources().getString(R.string.table_a_11_portable_tanks_and_bulk_containers_special_provisions), adr.getPortableTanksAndBulkContainersSpecialProvisions11()));
        tableAMap.put(TABLE_A_12_ADR_TANK_CODE, new TableARow(context.getResources().getString(R.string.table_a_12_adr_tank_code), adr.getAdrTankCode12()));
        tableAMap.put(TABLE_A_13_ADR_TANK_SPECIAL_PROVISIONS, new TableARow(context.getResources().getString(R.string.table_a_13_adr_tank_special_provisions), adr.getAdrTankSpecialProvisions13()));
        tableAMap.put(TABLE_A_14_VEHICLE_FOR_TANK_CARRIAGE, new TableARow(context.getResources().getString(R.string.table_a_14_vehicle_for_tank_carriage), adr.getVehicleForTankCarriage14()));
        // Column 15 is one combined row here. simplifiedMap instead shows transport category and
        // tunnel restriction code as separate rows, under keys 28 and 34, read from separate
        // getters.
        tableAMap.put(TABLE_A_15_TRANSPORT_CATEGORY_TUNNEL_RESTRICTION_CODE, new TableARow(context.getResources().getString(R.string.table_a_15_transport_category_tunnel_restriction_code), adr.getTransportCategoryTunnelRestrictionCode15()));
        tableAMap.put(TABLE_A_16_SPECIAL_PROVISIONS_FOR_CARRIAGE_PACKAGES, new TableARow(context.getResources().getString(R.string.table_a_16_special_provisions_for_carriage_packages), adr.getSpecialProvisionsForCarriagePackages16()));
        tableAMap.put(TABLE_A_17_SPECIAL_PROVISIONS_FOR_CARRIAGE_BULK, new TableARow(context.getResources().getString(R.string.table_a_17_special_provisions_for_carriage_bulk), adr.getSpecialProvisionsForCarriageBulk17()));
        tableAMap.put(TABLE_A_18_SPECIAL_PROVISIONS_FOR_CARRIAGE_LOADING_UNLOADING_AND_HANDLING, new TableARow(context.getResources().getString(R.string.table_a_18_special_provisions_for_carriage_loading_unloading_and_handling), adr.getSpecialProvisionsForCarriageLoadingUnloadingHandling18()));
        tableAMap.put(TABLE_A_19_SPECIAL_PROVISIONS_FOR_CARRIAGE_OPERATION, new TableARow(context.getResources().getString(R.string.table_a_19_special_provisions_for_carriage_operation), adr.getSpecialProvisionsForCarriageOperation19()));
        // This is the last put, so the hazard identification number ends iteration of tableAMap.
        tableAMap.put(TABLE_A_20_HAZARD_IDENTIFICATION_NO, new TableARow(context.getResources().getString(R.string.table_a_20_hazard_identification_no), adr.getHazardIdentificationNo20()));

        // Put order defines iteration order of this LinkedHashMap. It runs: carriage restrictions,
        // UN number, name and technical name; then classification, quantity limits, tunnel, hazard
        // and loading rows; and it ends with the three reference-card rows.
        simplifiedMap.put(TABLE_A_21_CARRIAGE_RESTRICTIONS, new TableARow(context.getResources().getString(R.string.table_a_21_carriage_restrictions), adr.getCarriageRestrictions21()));
        simplifiedMap.put(TABLE_A_1_UN, new TableARow(context.getResources().getString(R.string.table_a_1_un), adr.getUn1AsString()));
        simplifiedMap.put(TABLE_A_2_PSN, new TableARow(context.getResources().getString(R.string.table_a_2_psn), ""));
        simplifiedMap.put(TABLE_A_22_TECHNICAL_NAME_SP_274_318_61_220, new TableARow(context.getResources().getString(R.string.table_a_22_technical_name_sp_274_318_61_220), adr.getTechnicalName22()));
        simplifiedMap.put(TABLE_A_3A_CLASS, new TableARow(context.getResources().getString(R.string.table_a_3_class), adr.getClass3a()));
        simplifiedMap.put(TABLE_A_3B_CLASS_CODE, new TableARow(context.getResources().getString(R.string.table_a_3b_class_code), adr.getClassificationCode3b()));
        simplifiedMap.put(TABLE_A_4_PACKING_GROUP, new TableARow(context.getResources().getString(R.string.table_a_4_packing_group), adr.getPackingGroup4()));
        simplifiedMap.put(TABLE_A_5_LABELS, new TableARow(context.getResources().getString(R.string.table_a_5_labels), adr.getLabels5()));
        simplifiedMap.put(TABLE_A_46_LIMITED_QUANTITIES_3_4, new TableARow(context.getResources().getString(R.string.table_a_46_limited_quantities_3_4), adr.getLqLimit46()));
        simplifiedMap.put(TABLE_A_24_EXCEPTED_QUANTITIES_LIMIT_3_5, new TableARow(context.getResources().getString(R.string.table_a_24_excepted_quantities_limit_3_5), adr.getEqLimit24()));
        simplifiedMap.put(TABLE_A_44_TRANSPORT_CATEGORY_1_1_3_6, new TableARow(context.getResources().getString(R.string.table_a_44_transport_category_1_1_3_6), adr.getTransportCategory44()));
        simplifiedMap.put(TABLE_A_25_LIMIT_1_1_3_6, new TableARow(context.getResources().getString(R.string.table_a_25_limit_1_1_3_6), adr.getLimit25()));
        simplifiedMap.put(TABLE_A_26_MULTIPLIER_1_1_3_6, new TableARow(context.getResources().getString(R.string.table_a_26_multiplier_1_1_3_6), adr.getMultiplier26()));
        simplifiedMap.put(TABLE_A_27_HCDG_LIMIT_PACKAGES_1_10, new TableARow(context.getResources().getString(R.string.table_a_27_hcdg_limit_packages_1_10), adr.getHcdgLimitPackages27()));
        simplifiedMap.put(TABLE_A_28_HCDG_LIMIT_BULK_1_10, new TableARow(context.getResources().getString(R.string.table_a_28_hcdg_limit_bulk_1_10), adr.getHcdgLimitBulk28()));
        simplifiedMap.put(TABLE_A_29_HCDG_LIMIT_TANKS_1_10, new TableARow(context.getResources().getString(R.string.table_a_29_hcdg_limit_tanks_1_10), adr.getHcdgLimitTanks29()));
        // The tunnel restriction code is followed by forbidden and allowed tunnel categories and
        // Eurotunnel restrictions, keys 34, 35, 36 and 48 in that order.
        simplifiedMap.put(TABLE_A_45_TUNNEL_RESTRICTION_CODE_8_6, new TableARow(context.getResources().getString(R.string.table_a_45_tunnel_restriction_code_8_6), adr.getTunnelRestrictionCode45()));
        simplifiedMap.put(TABLE_A_35_PASSAGE_FORBIDDEN_THROUGH_TUNNELS_OF_CATEGORY, new TableARow(context.getResources().getString(R.string.table_a_35_passage_forbidden_through_tunnels_of_category), adr.getPassageForbiddenThroughTunnelsOfCategory35()));
        simplifiedMap.put(TABLE_A_36_PASSAGE_ALLOWED_THROUGH_TUNNELS_OF_CATEGORY, new TableARow(context.getResources().getString(R.string.table_a_36_passage_allowed_through_tunnels_of_category), adr.getPassageAllowedThroughTunnelsOfCategory36()));
        simplifiedMap.put(TABLE_A_52_EUROTUNNEL_RESTRICTIONS, new TableARow(context.getResources().getString(R.string.table_a_52_eurotunnel_restrictions), adr.getEurotunnelRestrictions52()));
        // The hazard identification number (key 22) is placed after the tunnel rows here, whereas
        // it is the last row of tableAMap.
        simplifiedMap.put(TABLE_A_20_HAZARD_IDENTIFICATION_NO, new TableARow(context.getResources().getString(R.string.table_a_20_hazard_identification_no), adr.getHazardIdentificationNo20()));
        simplifiedMap.put(TABLE_A_38_HAZARD_IDENTIFICATION_NO_MEANING_5_3_2_3, new TableARow(context.getResources().getString(R.string.table_a_38_hazard_identification_no_meaning_5_3_2_3), adr.getHazardIdentificationNo38()));
        simplifiedMap.put(TABLE_A_30_FOOD_PRECAUTIONS_7_5_4_CV28, new TableARow(context.getResources().getString(R.string.table_a_30_food_precautions_7_5_4_cv28), adr.getFoodPrecautions30()));
        simplifiedMap.put(TABLE_A_47_MAX_QUANTITY_PER_TRANSPORT_UNIT_CV3_CV15, new TableARow(context.getResources().getString(R.string.table_a_47_max_quantity_per_transport_unit_cv3_cv15), adr.getMaxQuantityPerTransportUnit47()));
        simplifiedMap.put(TABLE_A_48_CLASSIFICATION_CODE_MEANING_2_2_X, new TableARow(context.getResources().getString(R.string.table_a_48_classification_code_meaning_2_2_x), adr.getClassificationCodeMeaning48()));
        simplifiedMap.put(TABLE_A_50_MIXED_LOADING_RESTRICTIONS_7_5_2, new TableARow(context.getResources().getString(R.string.table_a_50_mixed_loading_restrictions_7_5_2), adr.getMixedLoadingRestrictions50()));
        // The value comes from a resource paired with the caption, not from record data, so this
        // row and the two after it are identical for every Adr.
        simplifiedMap.put(TABLE_A_THE_CEFIC_EMERGENCY_RESPONSE_INTERVENTION_CARDS_ERICARDS, new TableARow(context.getResources().getString(R.string.table_a_the_cefic_emergency_response_intervention_cards_ericards), context.getResources().getString(R.string.table_a_the_cefic_emergency_response_intervention_cards_ericards_url)));
        simplifiedMap.put(TABLE_A_INTERNATIONAL_CHEMICAL_SAFETY_CARDS, new TableARow(context.getResources().getString(R.string.table_a_international_chemical_safety_cards), context.getResources().getString(R.string.table_a_international_chemical_safety_cards_url)));
        simplifiedMap.put(TABLE_A_x_EMERGENCY_RESPONSE_GUIDEBOOK, new TableARow(context.getResources().getString(R.string.table_a_x_emergency_response_guidebook), context.getResources().getString(R.string.table_a_x_emergency_response_guidebook_url)));

        // Appending two newlines leaves a blank gap after this value in any text rendering. If
        // getCarriageRestrictions21 returns null, Java string concatenation yields the text null
        // followed by the newlines rather than throwing.
        simplifiedMapDriver.put(TABLE_A_21_CARRIAGE_RESTRICTIONS, new TableARow(context.getResources().getString(R.string.table_a_21_carriage_restrictions), adr.getCarriageRestrictions21()+"\n\n"));
        simplifiedMapDriver.put(TABLE_A_1_UN, new TableARow(context.getResources().getString(R.string.table_a_1_un), adr.getUn1AsString()));
        simplifiedMapDriver.put(TABLE_A_2_PSN, new TableARow(context.getResources().getString(R.string.table_a_2_psn), ""));
        simplifiedMapDriver.put(TABLE_A_22_TECHNICAL_NAME_SP_274_318_61_220, new TableARow(context.getResources().getString(R.string.table_a_22_technical_name_sp_274_318_61_220), adr.getTechnicalName22()));
        // Labels come before packing group here, the reverse of the other maps.
        simplifiedMapDriver.put(TABLE_A_5_LABELS, new TableARow(context.getResources().getString(R.string.table_a_5_labels), adr.getLabels5()));
        simplifiedMapDriver.put(TABLE_A_4_PACKING_GROUP, new TableARow(context.getResources().getString(R.string.table_a_4_packing_group), adr.getPackingGroup4()));
        // Gets the same trailing blank lines as the carriage restrictions row, separating the
        // tunnel code from the hazard and limit rows that follow.
        simplifiedMapDriver.put(TABLE_A_45_TUNNEL_RESTRICTION_CODE_8_6, new TableARow(context.getResources().getString(R.string.table_a_45_tunnel_restriction_code_8_6), adr.getTunnelRestrictionCode45()+"\n\n"));
        simplifiedMapDriver.put(TABLE_A_38_HAZARD_IDENTIFICATION_NO_MEANING_5_3_2_3, new TableARow(context.getResources().getString(R.string.table_a_38_hazard_identification_no_meaning_5_3_2_3), adr.getHazardIdentificationNo38()));
        simplifiedMapDriver.put(TABLE_A_25_LIMIT_1_1_3_6, new TableARow(context.getResources().getString(R.string.table_a_25_limit_1_1_3_6), adr.getLimit25()));
        simplifiedMapDriver.put(TABLE_A_30_FOOD_PRECAUTIONS_7_5_4_CV28, new TableARow(context.getResources().getString(R.string.table_a_30_food_precautions_7_5_4_cv28), adr.getFoodPrecautions30()));
        simplifiedMapDriver.put(TABLE_A_50_MIXED_LOADING_RESTRICTIONS_7_5_2, new TableARow(context.getResources().getString(R.string.table_a_50_mixed_loading_restrictions_7_5_2), adr.getMixedLoadingRestrictions50()));

        // Incident order runs: identification rows, then hazard number and its meaning, then
        // classification code and its meaning, then the reference cards. The emergency response
        // guidebook comes ahead of the chemical safety cards here, unlike in simplifiedMap.
        simplifiedMapIncident.put(TABLE_A_1_UN, new TableARow(context.getResources().getString(R.string.table_a_1_un), adr.getUn1AsString()));
        simplifiedMapIncident.put(TABLE_A_2_PSN, new TableARow(context.getResources().getString(R.string.table_a_2_psn), ""));
        simplifiedMapIncident.put(TABLE_A_3A_CLASS, new TableARow(context.getResources().getString(R.string.table_a_3_class), adr.getClass3a()));
        simplifiedMapIncident.put(TABLE_A_4_PACKING_GROUP, new TableARow(context.getResources().getString(R.string.table_a_4_packing_group), adr.getPackingGroup4()));
        simplifiedMapIncident.put(TABLE_A_5_LABELS, new TableARow(context.getResources().getString(R.string.table_a_5_labels), adr.getLabels5()));
        simplifiedMapIncident.put(TABLE_A_20_HAZARD_IDENTIFICATION_NO, new TableARow(context.getResources().getString(R.string.table_a_20_hazard_identification_no), adr.getHazardIdentificationNo20()));
        simplifiedMapIncident.put(TABLE_A_38_HAZARD_IDENTIFICATION_NO_MEANING_5_3_2_3, new TableARow(context.getResources().getString(R.string.table_a_38_hazard_identification_no_meaning_5_3_2_3), adr.getHazardIdentificationNo38()));
        simplifiedMapIncident.put(TABLE_A_3B_CLASS_CODE, new TableARow(context.getResources().getString(R.string.table_a_3b_class_code), adr.getClassificationCode3b()));
        simplifiedMapIncident.put(TABLE_A_48_CLASSIFICATION_CODE_MEANING_2_2_X, new TableARow(context.getResources().getString(R.string.table_a_48_classification_code_meaning_2_2_x), adr.getClassificationCodeMeaning48()));
        simplifiedMapIncident.put(TABLE_A_THE_CEFIC_EMERGENCY_RESPONSE_INTERVENTION_CARDS_ERICARDS, new TableARow(context.getResources().getString(R.string.table_a_the_cefic_emergency_response_intervention_cards_ericards), context.getResources().getString(R.string.table_a_the_cefic_emergency_response_intervention_cards_ericards_url)));
        simplifiedMapIncident.put(TABLE_A_x_EMERGENCY_RESPONSE_GUIDEBOOK, new TableARow(context.getResources().getString(R.string.table_a_x_emergency_response_guidebook), context.getResources().getString(R.string.table_a_x_emergency_response_guidebook_url)));
        simplifiedMapIncident.put(TABLE_A_INTERNATIONAL_CHEMICAL_SAFETY_CARDS, new TableARow(context.getResources().getString(R.string.table_a_international_chemical_safety_cards), context.getResources().getString(R.string.table_a_international_chemical_safety_cards_url)));
    }

    /**
     * Returns the map object itself, not a copy, so any change a caller makes is seen by every
     * later call on this instance.
     */
    public Map<Integer, TableARow> getTableAMap() {
        return tableAMap;
    }

    /**
     * Returns the same live map on every call; iteration follows the insertion order set in the
     * constructor.
     */
    public Map<Integer, TableARow> getSimplifiedMap() {
        return simplifiedMap;
    }

    /**
     * Returns the live driver map, including the trailing newlines added to two of its values.
     */
    public Map<Integer, TableARow> getSimplifiedMapDriver() {
        return simplifiedMapDriver;
    }

    /**
     * Returns the live incident map; its order is fixed by the constructor's put sequence.
     */
    public Map<Integer, TableARow> getSimplifiedMapIncident() {
        return simplifiedMapIncident;
    }
}
