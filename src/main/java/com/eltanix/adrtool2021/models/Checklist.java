/*
 * Holds the answers of one roadside inspection checklist as a Lombok data object with a builder.
 * Each yes/no item pairs a Boolean answer with a note, and each four-way item pairs a Tuple4Enum
 * choice with a note. getDefaultChecklist builds a starting instance with an identifier, a
 * timestamp and empty answer holders, so callers can set answers on the nested objects without
 * null checks on them.
 */
package com.eltanix.adrtool2021.models;

import com.eltanix.adrtool2021.enums.ModeOfTransportEnum;
import com.eltanix.adrtool2021.enums.Tuple4Enum;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates getters, setters, equals, hashCode and toString here, plus a builder. The
 * builder leaves any field it is not given as null.
 */
@Data
@Builder
@ToString
public class Checklist {
    /**
     * Set to a random UUID string when the checklist comes from getDefaultChecklist.
     */
    private String checklistId;
    private String checklistName;

    private Date date;

    private String placeOfCheck;
    private String vehicleNationalityMarkAndRegistrationNumber;
    private String trailerNationalityMarkAndRegistrationNumber;

    private String undertakingCarryingOutTransportAddress;
    private String driverAssistant;

    private String placeOfLoading;
    private String placeOfUnloading;

    private ModeOfTransportEnum modeOfTransport;
    private String totalQuantityPerTransportUnit;
    /**
     * Boxed Booleans keep a third state, null, meaning the question is still unanswered.
     */
    private Boolean isQuantityLimitExceeded;
    private Boolean isLq;
    private Boolean isEq;

    /**
     * Nested answer holders are mutable, so a caller edits the answer in place through the getter.
     */
    private BooleanWithNote transportDocument;
    private BooleanWithNote instructionsInWriting;
    private BooleanWithNote bilateralAuthorisation;
    private BooleanWithNote certificateOfApprovalForVehicles;

    private Tuple4 driversTrainingCertificate;
    private BooleanWithNote goodsAuthorisedForTransport;
    private BooleanWithNote vehicleAuthorisedForGoodsCarried;
    private BooleanWithNote provisionsRelatedToTheModeOfTransport;
    private BooleanWithNote mixedLoadingProhibitions;
    private BooleanWithNote loadingSecuringOfTheLoadAndHandling;
    private BooleanWithNote leakageOfGoodsOrDamageToPackage;
    private BooleanWithNote unPackagingMarkingTankMarking;
    private BooleanWithNote packageMarkingAndLabelling;
    private BooleanWithNote tankVehiclePlacarding;

    private Tuple4 vehicleTransportUnitMarking;


    private BooleanWithNote generalPurposeSafetyEquipmentSpecifiedInAdr;
    private BooleanWithNote equipmentAccordingToTheGoodsCarried;
    private BooleanWithNote otherEquipmentSpecifiedInTheInstructionsInWriting;
    private Tuple4 fireExtinguishers;
    private Tuple4 theMostSeriousRiskCategory;

    private BooleanWithNote remarks;

    private BooleanWithNote authorityOfficerHavingCarriedOutTheInspections;

    /**
     * Only the identifier, the date and every BooleanWithNote and Tuple4 field get values. The
     * name, the places, the registration numbers, the mode of transport and the boxed Booleans
     * stay null. The date is the current time at the call, and each call creates a new UUID, so
     * two defaults never share an id.
     */
    public static Checklist getDefaultChecklist() {
        return Checklist.builder()
                .checklistId(UUID.randomUUID().toString())
                .date(new Date())
                .transportDocument(new BooleanWithNote())
                .instructionsInWriting(new BooleanWithNote())
                .bilateralAuthorisation(new BooleanWithNote())
                .certificateOfApprovalForVehicles(new BooleanWithNote())
                .driversTrainingCertificate(new Tuple4())
                .goodsAuthorisedForTransport(new BooleanWithNote())
                .vehicleAuthorisedForGoodsCarried(new BooleanWithNote())
                .provisionsRelatedToTheModeOfTransport(new BooleanWithNote())
                .mixedLoadingProhibitions(new BooleanWithNote())
                .loadingSecuringOfTheLoadAndHandling(new BooleanWithNote())
                .leakageOfGoodsOrDamageToPackage(new BooleanWithNote())
                .unPackagingMarkingTankMarking(new BooleanWithNote())
                .packageMarkingAndLabelling(new BooleanWithNote())
                .tankVehiclePlacarding(new BooleanWithNote())
                .vehicleTransportUnitMarking(new Tuple4())
                .generalPurposeSafetyEquipmentSpecifiedInAdr(new BooleanWithNote())
                .equipmentAccordingToTheGoodsCarried(new BooleanWithNote())
                .otherEquipmentSpecifiedInTheInstructionsInWriting(new BooleanWithNote())
                .fireExtinguishers(new Tuple4())
                .theMostSeriousRiskCategory(new Tuple4())
                .remarks(new BooleanWithNote())
                .authorityOfficerHavingCarriedOutTheInspections(new BooleanWithNote())
                .build();
    }

    @Getter
    @Setter
    public static class Tuple4 {
        /**
         * A null choice means no option is picked yet, while the note starts as an empty string
         * rather than null.
         */
        private Tuple4Enum tuple4Enum = null;

        private String note = "";
    }

    @Getter
    @Setter
    public static class BooleanWithNote {
        /**
         * Both fields stay null until set, so a fresh holder reads as unanswered with no note.
         */
        private Boolean isYes;

        private String note;
    }
}
