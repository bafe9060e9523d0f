/*
 * Shows a form for one Checklist, lets the user edit it, and hands the edited object back to the
 * target fragment. onViewCreated seeds the date/time calendar from the checklist, wires the date,
 * time, save and cancel buttons, and calls syncChecklistData(false) to copy the model into the
 * views. Save calls syncChecklistData(true), which reads each recognised field back into the model
 * and then calls sendBackResult. The checklist field is the shared state behind every method, so
 * it must be non-null before the view is created. When the system recreates the dialog, the
 * checklist travels through the saved-state Bundle as Gson JSON.
 */
package com.eltanix.adrtool2021;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.eltanix.adrtool2021.commons.DateUtils;
import com.eltanix.adrtool2021.commons.Globals;
import com.eltanix.adrtool2021.enums.ModeOfTransportEnum;
import com.eltanix.adrtool2021.enums.Tuple4Enum;
import com.eltanix.adrtool2021.models.Checklist;
import com.eltanix.adrtool2021.models.Checklist.BooleanWithNote;
import com.eltanix.adrtool2021.models.Checklist.Tuple4;
import com.google.gson.Gson;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dialog for adding a new checklist.
 */
public class AddChecklistDialogFragment extends DialogFragment {

    private static final Logger log = LoggerFactory.getLogger(AddChecklistDialogFragment.class);

    /**
     * Working copy of the checklist's date and time. onViewCreated seeds it from the checklist,
     * and the date and time pickers change it. updateDate then copies it back into the checklist,
     * so the calendar and the model only agree after each picker callback.
     */
    private final Calendar calendar = Calendar.getInstance();

    // Key of the checklist, as JSON, in the saved state of a dialog that the system recreates.
    private static final String CHECKLIST_STATE = "checklistState";

    // Checklist with data.
    private Checklist checklist;

    /**
     * The constructor the system calls when it recreates the dialog, after a rotation or a process
     * restore; onCreate then reads the checklist back from the saved state.
     */
    public AddChecklistDialogFragment() {
    }

    /**
     * Create a new AddChecklistDialogFragment instance.
     *
     * @param checklist with data.
     */
    public AddChecklistDialogFragment(Checklist checklist) {
        // The checklist is edited in place, and this same instance is handed to the listener on
        // save; a dialog that the system recreates hands on its restored copy.
        this.checklist = checklist;
    }

    /**
     * Builds the dialog the same way as the one-argument constructor, so the dialog keeps a direct
     * reference to the caller's checklist rather than a copy.
     */
    public static AddChecklistDialogFragment newInstance(Checklist checklist) {
        return new AddChecklistDialogFragment(checklist);
    }

    /**
     * Return checklist result to the target fragment.
     */
    public void sendBackResult() {
        // Return checklist back to the target fragment through the implemented listener.
        AddChecklistDialogListener listener = (AddChecklistDialogListener) getTargetFragment();
        // getTargetFragment returns null when no target was set, and then the result is silently
        // dropped. The cast above fails with ClassCastException when the target does not implement
        // AddChecklistDialogListener.
        if (listener != null) {
            listener.onFinishAddChecklistDialog(checklist);
        }
        // The dialog is dismissed whether or not a listener received the checklist, so a save
        // click always closes it.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated dialog has saved state. In that case the no-argument constructor left
        // checklist null, and this restores it before onViewCreated reads its date.
        if (savedInstanceState != null) {
            // Gson builds a new Checklist from the JSON written in onSaveInstanceState. The
            // listener of a recreated dialog therefore receives this copy, not the object that was
            // first passed in.
            checklist = new Gson().fromJson(savedInstanceState.getString(CHECKLIST_STATE), Checklist.class);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The JSON holds the model as it stands now. Typed text and the yes/no selections reach
        // the model only on save. Date, time and mode of transport are written into it as soon as
        // they change, so those three survive recreation through this JSON.
        outState.putString(CHECKLIST_STATE, new Gson().toJson(checklist));
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_checklist, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires a checklist with a non-null date. Calendar.setTime throws NullPointerException
        // on a null Date.
        calendar.setTime(checklist.getDate());

        // The picker opens on the calendar's current day, and its callback writes the chosen day
        // back into the checklist.
        view.findViewById(R.id.btn_checklist_date)
                .setOnClickListener(v -> datePicker());

        view.findViewById(R.id.btn_checklist_time)
                .setOnClickListener(v -> timePicker());

        // Save goes through the view-to-model direction, and that direction ends by sending the
        // result and dismissing.
        view.findViewById(R.id.ib_checklist_save)
                .setOnClickListener(v -> syncChecklistData(true));

        // Cancel dismisses without reading the views, so unsaved text and radio selections are
        // dropped. Date, time and mode-of-transport changes were already written into the shared
        // checklist object, though, and stay there.
        view.findViewById(R.id.ib_checklist_cancel)
                .setOnClickListener(v -> {
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                });

        // Fills the views from the model before the date labels are set. At this point getView()
        // already returns the inflated view, so the early return in syncChecklistData is not
        // taken.
        syncChecklistData(false);
        updateDateLabels();
    }

    /**
     * DatePickerDialog uses a zero-based month, like Calendar.MONTH, so the values pass through
     * with no conversion in either direction.
     */
    private void datePicker() {
        new DatePickerDialog(getContext(),
                R.style.AlertDialogCustom,
                (picker, year, month, day) -> {
                    // The three-argument Calendar.set changes only year, month and day. For
                    // example, a checklist at 14:30 moved to another day stays at 14:30.
                    calendar.set(year, month, day);
                    updateDate();
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void timePicker() {
        new TimePickerDialog(getContext(),
                R.style.AlertDialogCustom,
                (view, hour, minute) -> {
                    // The date fields are re-set unchanged, and only the hour of day and minute
                    // are replaced. Seconds and milliseconds keep whatever they held before.
                    calendar.set(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH),
                            hour, minute);
                    updateDate();
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true).show();
    }

    /**
     * The model is updated before the labels so that updateDateLabels, which reads the checklist
     * rather than the calendar, shows the new value.
     */
    private void updateDate() {
        checklist.setDate(calendar.getTime());
        updateDateLabels();
    }

    private void updateDateLabels() {
        // The labels are skipped when the view is gone, but the checklist date has already been
        // updated by then.
        if (getView() != null) {
            ((Button) getView().findViewById(R.id.btn_checklist_date))
                    .setText(DateUtils.getDateString(checklist.getDate()));

            ((Button) getView().findViewById(R.id.btn_checklist_time))
                    .setText(DateUtils.getTimeString(checklist.getDate()));
        }
    }

    /**
     * Sync checklist data (set view with model data or model data with view data).
     *
     * @param toModel if true model data is set from view data and the result is sent back,
     *                if false view is set from model data.
     */
    @SuppressLint("SetTextI18n")
    private void syncChecklistData(boolean toModel) {
        // Without a view there is nothing to read or fill. On the save path this also means no
        // result is sent.
        if (getView() == null) {
            return;
        }

        // One grey colour, applied with the small text size and italic style to every edit text
        // whose id resolves, in both sync directions.
        int color = getResources().getColor(R.color.light_grey);

        // Only direct children of this LinearLayout are visited. An EditText or RadioGroup nested
        // inside another layout is never matched by the switches below.
        LinearLayout ll = getView().findViewById(R.id.checklist);
        for (int i = 0; i < ll.getChildCount(); i++) {

            View view = ll.getChildAt(i);
            if (view instanceof EditText) {
                // The cases below are written as the layout's id names. A view whose id gives
                // null, or matches no case, is only restyled and its data is not synced.
                String id = Globals.getIdAsString(getView(), view.getId());
                if (id != null) {
                    EditText et = (EditText) view;
                    et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
                    et.setTypeface(null, Typeface.ITALIC);
                    et.setTextColor(color);
                    // Each case reads the model value, syncs it with the view in the chosen
                    // direction, and stores the returned value through the setter. For
                    // BooleanWithNote and Tuple4 fields the helper returns the same object it was
                    // given. So a null field stays null, and whatever the user entered for it is
                    // ignored on save.
                    switch (id) {
                        case "et_goods_authorised_for_transport": {
                            BooleanWithNote goodsAuthorisedForTransport = syncBooleanWithNote(et,
                                    checklist.getGoodsAuthorisedForTransport(), getView().findViewById(R.id.rg_goods_authorised_for_transport), toModel);

                            checklist.setGoodsAuthorisedForTransport(goodsAuthorisedForTransport);
                            break;
                        }
                        case "et_tank_vehicle_placarding": {
                            BooleanWithNote tankVehiclePlacarding = syncBooleanWithNote(et,
                                    checklist.getTankVehiclePlacarding(), getView().findViewById(R.id.rg_tank_vehicle_placarding), toModel);

                            checklist.setTankVehiclePlacarding(tankVehiclePlacarding);
                            break;
                        }
                        case "et_checklist_name": {
                            // Plain text fields. On load the setter gets back the value it already
                            // had. On save the model gets the field's text, which is an empty
                            // string rather than null when the field is blank.
                            String checklistNameText = syncEditText(et, checklist.getChecklistName(), toModel);
                            checklist.setChecklistName(checklistNameText);
                            break;
                        }
                        case "et_checklist_place_of_loading": {
                            String loadingPlaceText = syncEditText(et, checklist.getPlaceOfLoading(), toModel);
                            checklist.setPlaceOfLoading(loadingPlaceText);
                            break;
                        }
                        case "et_checklist_documents_transport_document": {
                            // The note's EditText drives the case, and its yes/no group is looked
                            // up by its own id. The radio groups linked to notes are therefore
                            // handled here, and they match no case in the RadioGroup switch below.
                            BooleanWithNote documentAvailableWithNote = syncBooleanWithNote(et,
                                    checklist.getTransportDocument(), getView().findViewById(R.id.rg_checklist_documents_transport_document), toModel);

                            checklist.setTransportDocument(documentAvailableWithNote);
                            break;
                        }
                        case "et_bilateral_authorisation": {
                            BooleanWithNote bilateralAuthorisationWithNote = syncBooleanWithNote(et,
                                    checklist.getBilateralAuthorisation(), getView().findViewById(R.id.rg_bilateral_authorisation), toModel);

                            checklist.setBilateralAuthorisation(bilateralAuthorisationWithNote);
                            break;
                        }
                        case "et_provisions_related_to_the_mode_of_transport": {
                            BooleanWithNote provisionsRelatedToTheModeOfTransport = syncBooleanWithNote(et,
                                    checklist.getProvisionsRelatedToTheModeOfTransport(), getView().findViewById(R.id.rg_provisions_related_to_the_mode_of_transport), toModel);

                            checklist.setProvisionsRelatedToTheModeOfTransport(provisionsRelatedToTheModeOfTransport);
                            break;
                        }
                        case "et_checklist_trailer_nationality_mark": {
                            String trailerNationalityMarkAndRegistrationNumberText = syncEditText(et, checklist.getTrailerNationalityMarkAndRegistrationNumber(), toModel);
                            checklist.setTrailerNationalityMarkAndRegistrationNumber(trailerNationalityMarkAndRegistrationNumberText);
                            break;
                        }
                        case "et_checklist_vehicle_nationality_mark": {
                            String vehicleNationalityMarkAndRegistrationNumberText = syncEditText(et, checklist.getVehicleNationalityMarkAndRegistrationNumber(), toModel);
                            checklist.setVehicleNationalityMarkAndRegistrationNumber(vehicleNationalityMarkAndRegistrationNumberText);
                            break;
                        }
                        case "et_checklist_driver_assistant": {
                            String driverAssistantText = syncEditText(et, checklist.getDriverAssistant(), toModel);
                            checklist.setDriverAssistant(driverAssistantText);
                            break;
                        }
                        case "et_the_most_serious_risk_category": {
                            // Tuple4 fields pair a note with a multi-button group. Unlike the
                            // yes/no fields, an unchecked group on save keeps the earlier
                            // selection; see syncTuple4.
                            Tuple4 theMostSeriousRiskCategory = syncTuple4(et,
                                    checklist.getTheMostSeriousRiskCategory(), getView().findViewById(R.id.rg_the_most_serious_risk_category), toModel);

                            checklist.setTheMostSeriousRiskCategory(theMostSeriousRiskCategory);
                            break;
                        }
                        case "et_drivers_training_certificate": {
                            Tuple4 driversTrainingCertificate = syncTuple4(et,
                                    checklist.getDriversTrainingCertificate(), getView().findViewById(R.id.rg_drivers_training_certificate), toModel);

                            checklist.setDriversTrainingCertificate(driversTrainingCertificate);
                            break;
                        }
                        case "et_instructions_in_writing": {
                            BooleanWithNote instructionsInWriting = syncBooleanWithNote(et,
                                    checklist.getInstructionsInWriting(), getView().findViewById(R.id.rg_instructions_in_writing), toModel);

                            checklist.setInstructionsInWriting(instructionsInWriting);
                            break;
                        }
                        case "et_remarks": {
                            BooleanWithNote remarks = syncBooleanWithNote(et,
                                    checklist.getRemarks(), getView().findViewById(R.id.rg_remarks), toModel);

                            checklist.setRemarks(remarks);
                            break;
                        }
                        case "et_checklist_place_of_unloading": {
                            String unloadingPlaceText = syncEditText(et, checklist.getPlaceOfUnloading(), toModel);
                            checklist.setPlaceOfUnloading(unloadingPlaceText);
                            break;
                        }
                        case "et_checklist_undertaking_transport": {
                            String undertakingCarryingOutTransportAddressText = syncEditText(et,
                                    checklist.getUndertakingCarryingOutTransportAddress(), toModel);
                            checklist.setUndertakingCarryingOutTransportAddress(undertakingCarryingOutTransportAddressText);
                            break;
                        }
                        case "et_package_marking_and_labelling": {
                            BooleanWithNote packageMarkingAndLabellingWithNote = syncBooleanWithNote(et,
                                    checklist.getPackageMarkingAndLabelling(), getView().findViewById(R.id.rg_package_marking_and_labelling), toModel);

                            checklist.setPackageMarkingAndLabelling(packageMarkingAndLabellingWithNote);
                            break;
                        }
                        case "et_checklist_total_quantity": {
                            String totalQuantityPerTransportUnitText = syncEditText(et,
                                    checklist.getTotalQuantityPerTransportUnit(), toModel);
                            checklist.setTotalQuantityPerTransportUnit(totalQuantityPerTransportUnitText);
                            break;
                        }
                        case "et_un_packaging_marking_tank_marking": {
                            BooleanWithNote unPackagingMarkingTankMarkingWithNote = syncBooleanWithNote(et,
                                    checklist.getUnPackagingMarkingTankMarking(), getView().findViewById(R.id.rg_un_packaging_marking_tank_marking), toModel);

                            checklist.setUnPackagingMarkingTankMarking(unPackagingMarkingTankMarkingWithNote);
                            break;
                        }
                        case "et_vehicle_transport_unit_marking": {
                            Tuple4 vehicleTransportUnitMarking = syncTuple4(et,
                                    checklist.getVehicleTransportUnitMarking(), getView().findViewById(R.id.rg_vehicle_transport_unit_marking), toModel);

                            checklist.setVehicleTransportUnitMarking(vehicleTransportUnitMarking);
                            break;
                        }
                        case "et_mixed_loading_prohibitions": {
                            BooleanWithNote mixedLoadingProhibitions = syncBooleanWithNote(et,
                                    checklist.getMixedLoadingProhibitions(), getView().findViewById(R.id.rg_mixed_loading_prohibitions), toModel);

                            checklist.setMixedLoadingProhibitions(mixedLoadingProhibitions);
                            break;
                        }
                        case "et_loading_securing_of_the_load_and_handling": {
                            BooleanWithNote loadingSecuringOfTheLoadAndHandling = syncBooleanWithNote(et,
                                    checklist.getLoadingSecuringOfTheLoadAndHandling(), getView().findViewById(R.id.rg_loading_securing_of_the_load_and_handling), toModel);

                            checklist.setLoadingSecuringOfTheLoadAndHandling(loadingSecuringOfTheLoadAndHandling);
                            break;
                        }
                        case "et_fire_extinguishers": {
                            Tuple4 fireExtinguishers = syncTuple4(et,
                                    checklist.getFireExtinguishers(), getView().findViewById(R.id.rg_fire_extinguishers), toModel);

                            checklist.setFireExtinguishers(fireExtinguishers);
                            break;
                        }
                        case "et_general_purpose_safety_equipment_specified_in_adr": {
                            BooleanWithNote generalPurposeSafetyEquipment = syncBooleanWithNote(et,
                                    checklist.getGeneralPurposeSafetyEquipmentSpecifiedInAdr(), getView().findViewById(R.id.rg_general_purpose_safety_equipment_specified_in_adr), toModel);

                            checklist.setGeneralPurposeSafetyEquipmentSpecifiedInAdr(generalPurposeSafetyEquipment);
                            break;
                        }
                        case "et_equipment_according_to_the_goods_carried": {
                            BooleanWithNote equipmentAccordingToTheGoodsCarried = syncBooleanWithNote(et,
                                    checklist.getEquipmentAccordingToTheGoodsCarried(), getView().findViewById(R.id.rg_equipment_according_to_the_goods_carried), toModel);

                            checklist.setEquipmentAccordingToTheGoodsCarried(equipmentAccordingToTheGoodsCarried);
                            break;
                        }
                        case "et_other_equipment_specified_in_the_instructions_in_writing": {
                            BooleanWithNote otherEquipmentSpecifiedInTheInstructionsInWriting = syncBooleanWithNote(et,
                                    checklist.getOtherEquipmentSpecifiedInTheInstructionsInWriting(), getView().findViewById(R.id.rg_other_equipment_specified_in_the_instructions_in_writing), toModel);

                            checklist.setOtherEquipmentSpecifiedInTheInstructionsInWriting(otherEquipmentSpecifiedInTheInstructionsInWriting);
                            break;
                        }
                        case "et_certificate_of_approval_for_vehicles": {
                            BooleanWithNote certificateOfApprovalForVehicles = syncBooleanWithNote(et,
                                    checklist.getCertificateOfApprovalForVehicles(), getView().findViewById(R.id.rg_certificate_of_approval_for_vehicles), toModel);

                            checklist.setCertificateOfApprovalForVehicles(certificateOfApprovalForVehicles);
                            break;
                        }
                        case "et_vehicle_authorised_for_goods_carried": {
                            BooleanWithNote vehicleAuthorisedForGoodsCarried = syncBooleanWithNote(et,
                                    checklist.getVehicleAuthorisedForGoodsCarried(), getView().findViewById(R.id.rg_vehicle_authorised_for_goods_carried), toModel);

                            checklist.setVehicleAuthorisedForGoodsCarried(vehicleAuthorisedForGoodsCarried);
                            break;
                        }
                        case "et_authority_officer_having_carried_out_the_inspections": {
                            BooleanWithNote authorityOfficerHavingCarriedOutTheInspections = syncBooleanWithNote(et,
                                    checklist.getAuthorityOfficerHavingCarriedOutTheInspections(), getView().findViewById(R.id.rg_authority_officer_having_carried_out_the_inspections), toModel);

                            checklist.setAuthorityOfficerHavingCarriedOutTheInspections(authorityOfficerHavingCarriedOutTheInspections);
                            break;
                        }
                        case "et_leakage_of_goods_or_damage_to_package": {
                            BooleanWithNote leakageOfGoods = syncBooleanWithNote(et,
                                    checklist.getLeakageOfGoodsOrDamageToPackage(), getView().findViewById(R.id.rg_leakage_of_goods_or_damage_to_package), toModel);

                            checklist.setLeakageOfGoodsOrDamageToPackage(leakageOfGoods);
                            break;
                        }
                    }
                }
            }

            // Handles the three yes/no groups that have no note. On save, a group with nothing
            // checked writes null over the model's earlier value.
            if (view instanceof RadioGroup) {
                String id = Globals.getIdAsString(getView(), view.getId());
                if (id != null) {
                    RadioGroup rg = (RadioGroup) view;
                    switch (id) {
                        case "rg_checklist_eq": {
                            Boolean isEq = syncBoolean(rg, checklist.getIsEq(), toModel);
                            checklist.setIsEq(isEq);
                            break;
                        }
                        case "rg_checklist_lq": {
                            Boolean isLq = syncBoolean(rg, checklist.getIsLq(), toModel);
                            checklist.setIsLq(isLq);
                            break;
                        }
                        case "rg_checklist_quantity_limit": {
                            Boolean isQuantityLimitExceeded = syncBoolean(rg, checklist.getIsQuantityLimitExceeded(), toModel);
                            checklist.setIsQuantityLimitExceeded(isQuantityLimitExceeded);
                            break;
                        }
                    }
                }
            }
        }

        // The mode-of-transport group is looked up directly rather than through the loop. Its
        // listener is set again on every sync, and each new listener replaces the previous one.
        RadioGroup rg = getView().findViewById(R.id.rg_checklist_mode_of_transport);

        // This listener writes into the checklist as soon as the selection changes, not only on
        // save. That is why a cancelled dialog can still leave a changed mode in the shared
        // checklist.
        rg.setOnCheckedChangeListener((radioGroup, checkedId) -> {

            // Each radio button in this group must carry a tag, and its string is what
            // ModeOfTransportEnum.fromRestrictionType receives.
            String restrictionTypeAbbreviation = getView()
                    .findViewById(checkedId)
                    .getTag()
                    .toString();

            ModeOfTransportEnum modeOfTransport = ModeOfTransportEnum.fromRestrictionType(restrictionTypeAbbreviation);
            checklist.setModeOfTransport(modeOfTransport);
        });

        // Restores the selection by checking the first button whose tag maps to the model's mode.
        // The listener set above is already in place, so checking the button fires it and writes
        // the same mode back into the checklist.
        if (checklist.getModeOfTransport() != null) {
            for (int i = 0; i < rg.getChildCount(); i++) {
                View view = rg.getChildAt(i);
                if (view instanceof RadioButton) {
                    String restrictionTypeAbbreviation = view.getTag().toString();
                    if (checklist.getModeOfTransport().equals(ModeOfTransportEnum.fromRestrictionType(restrictionTypeAbbreviation))) {
                        RadioButton rb = (RadioButton) view;
                        rb.setChecked(true);
                        break;
                    }
                }
            }
        }

        // Only the save direction sends the result. The load call from onViewCreated returns here
        // with the dialog still open.
        if (toModel) {
            sendBackResult();
        }
    }

    /**
     * Sync EditText (set view with model data or model data with view data).
     *
     * @param et          EditText (holds display data)
     * @param modelObject object that contains values.
     * @param toModel     flag indicates whenever sync is done model <-- view or model --> view.
     * @return EditText text if toModel, otherwise modelObject
     */
    private String syncEditText(EditText et, String modelObject, boolean toModel) {
        // Sync EditText to model
        if (toModel) {
            // The current text is returned as is, untrimmed. It is never null, and an empty field
            // gives an empty string.
            return et.getText().toString();
        }

        // Sync model to EditText
        if (modelObject != null) {
            // A null model value leaves the field's existing text untouched, and the null is
            // returned so the caller's setter keeps null.
            et.setText(modelObject);
        }

        return modelObject;
    }

    /**
     * Sync between nullable boolean variable object and radio group.
     *
     * @param rg          radio group
     * @param modelObject can be boolean or null.
     * @param toModel     flag indicates whenever model is set by radio group selection, or radio group can be set from model.
     * @return true for the first button, false for another one, null if nothing matches
     */
    private Boolean syncBoolean(RadioGroup rg, Boolean modelObject, boolean toModel) {
        // i counts only RadioButton children while t counts all children. So a label placed in the
        // group does not shift the index. For example, with children [TextView, RadioButton,
        // RadioButton], the first button gets i = 0 at t = 1.
        int i = 0;

        for (int t = 0; t < rg.getChildCount(); t++) {
            View child = rg.getChildAt(t);
            if (child instanceof RadioButton) {

                // Only the first button means yes, and every later one means no. With three
                // buttons, a checked second or third button both give false.
                boolean isYesButton = (i == 0);

                // On save the first checked button decides the result. If no button is checked,
                // the loop ends and null is returned.
                if (toModel) {
                    if (isYesButton && ((RadioButton) child).isChecked()) {
                        // Yes
                        return true;
                    } else if (!isYesButton && ((RadioButton) child).isChecked()) {
                        // No
                        return false;
                    }

                } else if (modelObject != null) {
                    // On load, a null model value leaves all buttons as they are. A false value
                    // checks the second RadioButton, because that is the first one reached with
                    // isYesButton false.
                    if (isYesButton && modelObject) {
                        RadioButton rb = (RadioButton) child;
                        rb.setChecked(true);
                        return true;
                    } else if (!isYesButton && !modelObject) {
                        RadioButton rb = (RadioButton) child;
                        rb.setChecked(true);
                        return false;
                    }
                }
                i++;
            }
        }
        // There is no selected item.
        return null;
    }

    /**
     * Sync between BooleanWithNote model object, EditText and RadioGroup.
     * If model object is null, nothing is synced and null is returned.
     *
     * @param et          EditText with note.
     * @param modelObject object that contains BooleanWithNote data.
     * @param rg          radio group with yes or no.
     * @param toModel     flag indicates whenever sync is done model <-- view or model --> view.
     * @return modelObject
     */
    private BooleanWithNote syncBooleanWithNote(EditText et, BooleanWithNote modelObject, RadioGroup rg, boolean toModel) {
        // This sync happens only if model object exists for current item.
        if (modelObject != null) {
            // The note is synced before the yes/no value. Both are written into the same model
            // object, which is then returned, so the caller's setter stores an unchanged
            // reference.
            modelObject.setNote(syncEditText(et, modelObject.getNote(), toModel));
            modelObject.setIsYes(syncBoolean(rg, modelObject.getIsYes(), toModel));
        }
        return modelObject;
    }

    /**
     * Sync between Tuple4 model object, EditText and RadioGroup.
     *
     * @param et          EditText
     * @param modelObject Tuple4 object that contains values.
     * @param rg          radio group with tuple 4 values indicated by index.
     * @param toModel     flag indicates whenever sync is done model <-- view or model --> view.
     * @return modelObject
     */
    private Tuple4 syncTuple4(EditText et, Tuple4 modelObject, RadioGroup rg, boolean toModel) {
        // Sync this EditText to current model field.
        if (modelObject != null) {
            // The note syncs only when the model exists. The radio loop below still runs, but with
            // a null model neither branch acts, and null is returned.
            modelObject.setNote(syncEditText(et, modelObject.getNote(), toModel));
        }

        // Index among RadioButton children only, which Tuple4Enum.fromIndex and getIdx use. For
        // example, in a group of four buttons with the third checked, i is 2 when the match is
        // found.
        int i = 0;

        for (int t = 0; t < rg.getChildCount(); t++) {
            View child = rg.getChildAt(t);
            if (child instanceof RadioButton) {

                RadioButton rb = (RadioButton) child;
                boolean isChecked = rb.isChecked();
                // Only a checked button changes the model. If nothing is checked, the loop
                // finishes and the model keeps its earlier Tuple4Enum, not null.
                if (toModel) {
                    if (isChecked && modelObject != null) {
                        // sync what is selected to model
                        modelObject.setTuple4Enum(Tuple4Enum.fromIndex(i));
                        return modelObject;
                    }

                } else if (modelObject != null && modelObject.getTuple4Enum() != null) {
                    // On load, the button whose position equals the stored enum's index is
                    // checked. A null enum leaves every button as it was.
                    if (modelObject.getTuple4Enum().getIdx() == i) {
                        // sync model to view
                        rb.setChecked(true);
                        return modelObject;
                    }
                }
                i++;
            }
        }
        // Reached when no button matched, with the model object unchanged apart from its note.
        return modelObject;
    }

    /**
     * The target fragment of this dialog fragment must
     * implement this interface in order to receive return event results.
     */
    public interface AddChecklistDialogListener {
        /**
         * Called once per save click, from sendBackResult, just before the dialog dismisses
         * itself. The argument is the dialog's current checklist, which is the caller's own object
         * unless the dialog was recreated.
         */
        void onFinishAddChecklistDialog(Checklist checklist);
    }
}
