/*
 * Displays and edits a list of transport entries, each an Adr record with a quantity, points and
 * an optional note, and stores it through Preferences as ';'-separated strings. onStart reads the
 * arguments, loads the list with the given id, optionally merges one new entry into the default
 * list, and then populateTransportList rebuilds the table. Row edits change the shared
 * transportList in place and refresh the totals through updateSummary and
 * updateQuantityCategoryMap. onPause writes back only the default list. A named list is written
 * only by the save button, which then opens the export screen.
 */
package com.eltanix.adrtool2021;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.eltanix.adrtool2021.commons.CustomDialog;
import com.eltanix.adrtool2021.commons.DecimalDigitsInputFilter;
import com.eltanix.adrtool2021.commons.Globals;
import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.commons.TransportCategoryMap;
import com.eltanix.adrtool2021.commons.TransportUtils;
import com.eltanix.adrtool2021.commons.Utils;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.enums.ExportTypeEnum;
import com.eltanix.adrtool2021.export.ExportDataHolder;
import com.eltanix.adrtool2021.export.TransportDocument;
import com.eltanix.adrtool2021.grid.EquipmentGridAdapter;
import com.eltanix.adrtool2021.models.Adr;
import com.eltanix.adrtool2021.models.Equipment;
import com.eltanix.adrtool2021.models.Transport;
import com.eltanix.adrtool2021.models.TransportList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentTransport extends Fragment {

    private static final String ARG_LIST_ID = "list_id";
    private static final String ARG_ADR_ID = "adr_id";
    private static final String ARG_QUANTITY = "quantity";

    private static final Logger log = LoggerFactory.getLogger(FragmentTransport.class);

    /**
     * PSN country filter, read again on every onStart. It picks which entry of an Adr's PSN map
     * feeds the default note text.
     */
    private String locale;
    /**
     * Confirmation dialog for clearing the whole list. It is built once per view and shown from
     * the summary row's remove button.
     */
    private AlertDialog.Builder builder;
    /**
     * Set once mergeTransports has run. The arguments bundle still holds adrId and quantity after
     * that, so without this flag every later onStart would add the same quantity again.
     */
    private boolean merged = false;
    /**
     * Shared state read by every helper below. Row listeners index into it by position, so its
     * order must match the order of the table rows.
     */
    private List<Transport> transportList;
    private Long listId;

    /**
     * Drops ';' and the other listed characters from typed or pasted note text. A ';' would break
     * the ';'-separated storage format used in saveTransports.
     */
    private static final String RESERVED_NOTE_CHARS = ";~#^|$%&*!";
    /**
     * Returning null keeps the input as typed. Returning the stripped string makes the EditText
     * insert that string in place of the source, so "a;b" is entered as "ab".
     */
    private final InputFilter transportNoteFilter = (source, start, end, dest, dstart, dend) -> {
        if (source != null && StringUtils.containsAny(source, RESERVED_NOTE_CHARS))
            return StringUtils.replaceChars(source.toString(), RESERVED_NOTE_CHARS, "");
        return null;
    };

    /**
     * Returns the live field rather than a copy, so callers see row edits as soon as they are
     * made.
     */
    public List<Transport> getTransportList() {
        return this.transportList;
    }

    public Long getListId() { return this.listId; }

    /**
     * Opens the default list with adrId 0 and quantity 0. Both values fail the positive checks in
     * onStart, so nothing is merged.
     */
    public static FragmentTransport newInstance() {
        FragmentTransport fragment = new FragmentTransport();
        Bundle args = new Bundle();
        args.putLong(ARG_LIST_ID, TransportList.LIST_DEFAULT_ID);
        args.putInt(ARG_ADR_ID, 0);
        args.putFloat(ARG_QUANTITY, 0.0F);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A positive adrId together with a positive quantity makes onStart merge that entry into the
     * default list before the list with listId is shown.
     */
    public static FragmentTransport newInstance(long listId, int adrId, float quantity) {
        FragmentTransport fragment = new FragmentTransport();
        Bundle args = new Bundle();
        args.putLong(ARG_LIST_ID, listId);
        args.putInt(ARG_ADR_ID, adrId);
        args.putFloat(ARG_QUANTITY, quantity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transport, container, false);
        // The title stays hidden unless getSavedTransports loads a list whose id is not the
        // default one.
        view.getRootView().findViewById(R.id.tv_transport_title).setVisibility(View.GONE);

        builder = new AlertDialog.Builder(view.getContext(), R.style.AlertDialogCustom);
        builder.setTitle(getText(R.string.dialog_warning_title));
        builder.setMessage(getText(R.string.dialog_delete_loading_list));
        builder.setPositiveButton(getText(R.string.dialog_yes), (dialog, which) -> {
            removeTransportAll();
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.dialog_no, (dialog, which) -> {
            dialog.dismiss();
        });

        // Builds the Word document into ExportDataHolder and asks MainActivity to export it only
        // when a document was produced. An IOException is logged and nothing is exported.
        view.findViewById(R.id.ib_transport_document).setOnClickListener((v) -> {
            if (transportList != null && transportList.size() > 0) {
                try {
                    ExportDataHolder.setXwpfDocument(new TransportDocument(getContext()).generateTransportDocument(transportList));
                    if (ExportDataHolder.getXwpfDocument() != null)
                        ((MainActivity) requireActivity()).exportFile(TransportDocument.getFilename(), ExportTypeEnum.DOCX);
                } catch (IOException e) {
                    log.error("Error generating transport word document", e);
                }
            }
        });

        view.findViewById(R.id.ib_transport_save).setOnClickListener((v) -> {
            EditText etName = v.getRootView().findViewById(R.id.et_transport_name);
            // An empty name shows a warning and returns early, so the keyboard stays open in that
            // case.
            if (etName.getText().toString().isEmpty()) {
                Toast.makeText(getContext(), R.string.transport_name_empty_warning, Toast.LENGTH_LONG).show();
                return;
            } else {
                String name = etName.getText().toString();
                // A name that is already stored reuses that list's id after an overwrite
                // confirmation. A new name gets the current time in milliseconds as its id.
                Long id = Preferences.getInstance().getTransportIdByName(name);
                if (id != null) {
                    AlertDialog.Builder builderTransportOverwrite = new AlertDialog.Builder(v.getRootView().getContext(), R.style.AlertDialogCustom);
                    builderTransportOverwrite.setTitle(getText(R.string.dialog_warning_title))
                            .setMessage(String.format(getText(R.string.transport_list_overwrite).toString(), name))
                            .setPositiveButton(getText(R.string.dialog_yes), (dialogInterface, which) -> {
                                saveTransports(id, name);
                                dialogInterface.dismiss();
                            })
                            .setNegativeButton(R.string.dialog_no, (dialogInterface, which) -> {
                                dialogInterface.dismiss();
                            });
                    AlertDialog alertDialogTransportOverwrite = builderTransportOverwrite.create();
                    alertDialogTransportOverwrite.show();
                    TextView message = alertDialogTransportOverwrite.findViewById(android.R.id.message);
                    if (message != null)
                        message.setTextAppearance(android.R.style.TextAppearance_Medium);
                } else
                    saveTransports(System.currentTimeMillis(), name);
            }
            Globals.hideKeyboard(view);
        });

        ImageButton imageButtonInfo = view.findViewById(R.id.ib_transport_info);
        imageButtonInfo.setOnClickListener(v -> {
            String text = getString(R.string.panel_1136_info);
            // Falls back to a second string resource when the first one resolves to empty text.
            if (text.isEmpty())
                text = getString(R.string.present_adr);
            Bundle b = new Bundle();
            b.putString("text", text);
            CustomDialog customDialog = new CustomDialog(getActivity(), b, true);
            customDialog.show();
        });

        // Replaces the container without adding to the back stack. The default list is still saved
        // by onPause as this fragment is left.
        view.findViewById(R.id.ib_add_transport).setOnClickListener(v -> {
            FragmentManager fm = getFragmentManager();
            if (fm != null)
                fm.beginTransaction()
                        .replace(R.id.container, FragmentSearch.newInstance())
                        .commit();
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args != null) {
            locale = Preferences.getPsnLastCountryFilter();
            // Arguments persist across restarts, so listId is set again on each onStart. onPause
            // and onResume rely on it being set.
            listId = args.getLong(ARG_LIST_ID);
            int adrId = args.getInt(ARG_ADR_ID);
            float quantity = args.getFloat(ARG_QUANTITY);
            List<Transport> savedTransports = getSavedTransports(listId);
            // A named list is stored only by its save button, so once it is loaded its unsaved
            // edits stay in memory when the screen stops and starts again.
            if (transportList == null || listId.equals(TransportList.LIST_DEFAULT_ID))
                transportList = savedTransports;
            if (adrId > 0 && quantity > 0.0F && !merged) {
                mergeTransports(adrId, quantity, Preferences.isMergeTransportActive());
                // mergeTransports saves under the default id, while this reload uses listId. The
                // merged entry therefore appears here only when listId is the default id.
                transportList = getSavedTransports(listId);
            }
            populateTransportList(transportList);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Rebuilds the table from scratch on every call. It keeps the header row, adds one row per
     * entry and then the summary row, and ends by refreshing the totals. This full rebuild is what
     * keeps the captured row indexes valid after a removal.
     */
    private void populateTransportList(List<Transport> transportList) {
        // A null view, before onCreateView or after the view is gone, skips all row work. The
        // totals methods below also return early when there is no view.
        TableLayout tableTransport = getView() != null ? Utils.removeAllRowsExceptFirstRow(getView().findViewById(R.id.tl_transport)) : null;
        if (tableTransport != null) {
            if (transportList != null && transportList.size() > 0) {
                List<String> equipmentNames = new ArrayList<>();
                int i = 0;
                for (Transport transport : transportList) {
                    TableRow tableRow = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.row_transport, null);

                    Adr currentAdr = transport.getAdr();
                    // Collects the equipment names from column 39 of each entry, so the equipment
                    // grid can be filled with one database query after the loop.
                    if (currentAdr.getVehicleAndPersonalEquipmentForCrew39() != null)
                        equipmentNames.add(currentAdr.getVehicleAndPersonalEquipmentForCrew39());

                    final int adrId = currentAdr.getAdrId();

                    TextView tvTransportOrderNumber = tableRow.findViewById(R.id.tvTransportOrderNumber);
                    // The pre-increment numbers rows from "#1". currentRow below is i - 1, the
                    // entry's index in the list.
                    tvTransportOrderNumber.setText("#" + ++i);

                    TextView tvTransportUN1 = tableRow.findViewById(R.id.tvTransportUN1);
                    SpannableString un1 = new SpannableString(currentAdr.getUn1AsString());
                    un1.setSpan(new UnderlineSpan(), 0, un1.length(), 0);
                    un1.setSpan(new StyleSpan(Typeface.ITALIC), 0, un1.length(), 0);
                    tvTransportUN1.setText(un1);
                    // Tapping the underlined UN number opens that entry's details, added to the
                    // back stack so Back returns to this list.
                    tvTransportUN1.setOnClickListener(v -> {
                        FragmentManager fm = getFragmentManager();
                        if (fm != null)
                            fm.beginTransaction().replace(R.id.container, FragmentTableA.newInstance(adrId)).addToBackStack(null).commit();
                    });

                    TextView tvTransportClassificationCode3b = tableRow.findViewById(R.id.tvTransportClassCode3b);
                    tvTransportClassificationCode3b.setText(currentAdr.getClassificationCode3b());

                    TextView tvTransportPackingGroup4 = tableRow.findViewById(R.id.tvTransportPG4);
                    tvTransportPackingGroup4.setText(currentAdr.getPackingGroup4());

                    TextView tvTransportPoints = tableRow.findViewById(R.id.tvTransportPoints);
                    tvTransportPoints.setText(Globals.floatToString(transport.getPoints()));

                    final int currentRow = i - 1;
                    EditText etTransportQuantity = tableRow.findViewById(R.id.etTransportQuantity);
                    etTransportQuantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, Globals.ADR_QUANTITY_DECIMALS)});
                    // The text is set before the watcher is attached, so filling a row does not
                    // trigger a points recalculation.
                    etTransportQuantity.setText(Globals.floatToString(transport.getQuantity(), Globals.ADR_QUANTITY_DECIMALS, false));
                    etTransportQuantity.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Empty text fails isCreatable, so clearing the field leaves the
                            // stored quantity and points unchanged until a number is typed.
                            if (NumberUtils.isCreatable(editable.toString())) {
                                float quantity = editable.length() > 0 ? Float.parseFloat(editable.toString()) : 0f;
                                // recalculatePoints updates the model and the summary row first.
                                // The row's own points cell and the per-category table are
                                // refreshed afterwards.
                                String points = Globals.floatToString(recalculatePoints(currentRow, quantity));
                                ((TextView) tableRow.findViewById(R.id.tvTransportPoints)).setText(points);
                                updateQuantityCategoryMap();
                            }
                        }
                    });

                    ImageButton imageButton = tableRow.findViewById(R.id.ibRemoveTransport);
                    imageButton.setOnClickListener(v -> removeTransport(currentRow));

                    EditText etTransportNote = tableRow.findViewById(R.id.etTransportNote);
                    int grey = getResources().getColor(R.color.light_grey);
                    int textColor = etTransportNote.getCurrentTextColor();
                    // Falls back to the default locale's PSN when the filtered locale has no entry
                    // or an empty one.
                    String psn = currentAdr.getPsnMap().get(locale);
                    if (StringUtils.isEmpty(psn)) psn = currentAdr.getPsnMap().get(Globals.DEFAULT_PSN_LOCALE);
                    String transportNote = getTransportNoteText(psn, currentAdr.getLabels5(), currentAdr.getTunnelRestrictionCode45());
                    // An entry without its own note shows the generated "psn | labels | tunnel
                    // code" text in grey as a placeholder.
                    etTransportNote.setText(StringUtils.isEmpty(transport.getNote()) ? transportNote : transport.getNote());
                    etTransportNote.setTextColor(StringUtils.isEmpty(transport.getNote()) ? grey : textColor);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        etTransportNote.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);

                    if (!Preferences.isTransportNoteActive())
                        tableRow.findViewById(R.id.llTransportNote).setVisibility(View.GONE);
                    else {
                        etTransportNote.setFilters(new InputFilter[]{transportNoteFilter});
                        etTransportNote.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Text that, once trimmed, equals the generated placeholder is
                                // stored as an empty note and turns grey again. The placeholder is
                                // therefore never saved as a user note.
                                if (editable.toString().trim().equals(transportNote)) {
                                    updateNote(currentRow, "");
                                    etTransportNote.setTextColor(grey);
                                } else {
                                    updateNote(currentRow, editable.toString());
                                    etTransportNote.setTextColor(textColor);
                                }
                            }
                        });
                    }

                    // Rows alternate backgrounds by index. For example, index 1, shown as "#2",
                    // gets selector_even.
                    tableRow.setBackgroundResource(currentRow % 2 == 1 ? R.drawable.selector_even : R.drawable.selector_odd);
                    tableTransport.addView(tableRow);
                }

                // Looks up the equipment for all collected names in one query. Entries that have
                // no column 39 value contribute no name.
                List<Equipment> equipment = DatabaseHelper.getEquipment(equipmentNames.toArray(new String[0]));
                EquipmentGridAdapter adapterEquipment = new EquipmentGridAdapter(getActivity(), equipment);
                GridView gridViewEquipment = getView().findViewById(R.id.gv_transport_equipment_grid);
                gridViewEquipment.setAdapter(adapterEquipment);

                // updateSummary, called at the end of this method, sets this section's visibility
                // again from the orange-plate check.
                if (equipment.size() == 0)
                    getView().findViewById(R.id.ll_transport_equipment).setVisibility(View.GONE);
                else {
                    GridView gridViewFireExtinguisher = getView().findViewById(R.id.gv_transport_fire_extinguisher);
                    gridViewFireExtinguisher.setAdapter(Globals.getFireExtinguisherAdapter(getActivity()));
                }
            }

            // add row 'summary'
            TableRow trSummary = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.row_transport_summary, null);
            // The summary row is added even when the list is empty, because updateSummary reads
            // its points and plate views.
            trSummary.findViewById(R.id.ib_transport_summary_remove).setOnClickListener(v -> builder.create().show());
            tableTransport.addView(trSummary);
        }

        updateSummary();
        updateQuantityCategoryMap();
    }

    private String getTransportNoteText(String psn, String labels, String tunnelRestrictionCode) {
        return String.format("%s | %s | %s", psn, labels, tunnelRestrictionCode);
    }

    // update quantity of each category map
    private void updateQuantityCategoryMap() {
        if (getView() == null)
            return;

        TableLayout tableTransportCategory = getView().findViewById(R.id.tl_transport_category);
        TableRow trQuantity = tableTransportCategory.findViewById(R.id.tr_transport_quantity);
        TableRow trPoints = tableTransportCategory.findViewById(R.id.tr_transport_points);

        Map<String, TransportCategoryMap> quantityMap = TransportUtils.getQuantityMap(transportList);
        for (int i = 0; i < 5; i++) {
            String key = i + "";
            TransportCategoryMap transportCategoryMap = new TransportCategoryMap();
            // A category missing from the map falls back to a new TransportCategoryMap, so its
            // cells are still overwritten rather than keeping old values.
            if (quantityMap.containsKey(key))
                transportCategoryMap = quantityMap.get(key);

            // Guards against the map holding a null value for a key it contains.
            if (transportCategoryMap != null) {
                ((TextView) trQuantity.findViewById(Preferences.getResourceId("@id/tv_category_" + i, TextView.class))).setText(transportCategoryMap.getQuantity());
                ((TextView) trPoints.findViewById(Preferences.getResourceId("@id/tv_points_" + i, TextView.class))).setText(transportCategoryMap.getPoints());
            }
        }
    }

    private void updateSummary() {
        if (getView() == null)
            return;

        // hide the button to export docs
        if (transportList.isEmpty())
            getView().findViewById(R.id.ll_export_transport_document).setVisibility(View.INVISIBLE);

        // update summary in UI
        TableLayout tableTransport = getView().findViewById(R.id.tl_transport);
        TableRow trSummary = tableTransport.findViewById(R.id.trTransportSummary);

        // Hides the name field and the save button while the list is empty, so an empty list
        // cannot be saved under a name.
        int visibility = transportList != null && !transportList.isEmpty() ? View.VISIBLE : View.GONE;
        getView().findViewById(R.id.et_transport_name).setVisibility(visibility);
        getView().findViewById(R.id.ib_transport_save).setVisibility(visibility);

        // update points
        TextView tvTransportPointsSum = trSummary.findViewById(R.id.tv_transport_points_sum);
        tvTransportPointsSum.setText(Globals.floatToString(getPointsTotal()));

        // Switches the plate border and shows or hides the equipment section by the result of
        // isOrangePlateRequired.
        if (isOrangePlateRequired()) {
            trSummary.findViewById(R.id.tv_transport_plates).setBackgroundResource(R.drawable.border_plate);
            getView().findViewById(R.id.ll_transport_equipment).setVisibility(View.VISIBLE);
        } else {
            trSummary.findViewById(R.id.tv_transport_plates).setBackgroundResource(R.drawable.border_green);
            getView().findViewById(R.id.ll_transport_equipment).setVisibility(View.GONE);
        }
    }

    /**
     * Adds up the points of every entry. An empty or null list gives 0.
     */
    private float getPointsTotal() {
        float totalPoints = 0f;
        if (transportList != null && !transportList.isEmpty()) {
            for (Transport transport : transportList)
                totalPoints += transport.getPoints();
        }
        return totalPoints;
    }

    /**
     * Stops at the first entry that forces plates. Otherwise it sums the remaining codes' points,
     * and plates are needed only when the sum is strictly greater than ORANGE_PLATES_MAX_POINTS,
     * so a sum equal to the limit does not require them.
     */
    private boolean isOrangePlateRequired() {
        float gTotal = 0f;
        if (transportList != null && !transportList.isEmpty()) {
            for (Transport transport : transportList) {
                float points = Globals.checkOrangePlates(transport.getAdr(), transport.getQuantity());
                // -2 forces orange plates, -1 excludes the entry from the total
                int code = (int) points;
                if (code == Globals.ORANGE_PLATES_YES)
                    return true;
                else if (code != Globals.ORANGE_PLATES_NO)
                    gTotal += points;
            }
        }
        return gTotal > Globals.ORANGE_PLATES_MAX_POINTS;
    }

    /**
     * Out-of-range positions are ignored. Only the in-memory entry changes; storage is updated
     * later by onPause or the save button.
     */
    private void updateNote(int pos, String note) {
        if (transportList != null && !transportList.isEmpty() && transportList.size() > pos)
            transportList.get(pos).updateNote(note);
    }

    /**
     * Returns 0 when pos is out of range. In that case the summary is not refreshed either.
     */
    private float recalculatePoints(int pos, float quantity) {
        float points = 0.0F;
        if (transportList != null && !transportList.isEmpty() && transportList.size() > pos) {
            transportList.get(pos).recalculatePoints(quantity);
            updateSummary();
            points = transportList.get(pos).getPoints();
        }
        return points;
    }

    /**
     * Removes the entry and rebuilds the whole table. The rows after it shift down by one, and
     * each gets a listener bound to its new index.
     */
    private void removeTransport(int pos) {
        if (transportList != null && !transportList.isEmpty() && transportList.size() > pos) {
            transportList.remove(pos);
            populateTransportList(transportList);
        }
    }

    /**
     * Clears the list in place, so getTransportList callers share the change. Like a single
     * removal, it is not saved here.
     */
    private void removeTransportAll() {
        if (transportList != null && !transportList.isEmpty()) {
            transportList.clear();
            populateTransportList(transportList);
        }
    }

    /**
     * With merging on, only the first entry with the same adrId gets the summed quantity and a
     * fresh timestamp, and keeps its note. Otherwise, or when none matches, a new entry is
     * appended. Example: 2.5 existing + 1.5 added gives 4.0.
     */
    private void mergeTransports(int adrId, float quantity, boolean mergeTransportActive) {
        // Tracks whether an existing entry took the quantity. If none did, the entry is appended
        // as a new one.
        boolean match = false;
        if (mergeTransportActive) {
            for (int i = 0; i < transportList.size(); i++) {
                if (transportList.get(i).getAdrId() == adrId) {
                    float newQuantity = transportList.get(i).getQuantity() + quantity;
                    Transport mergedTransport = new Transport(adrId, newQuantity, new Date());
                    mergedTransport.setNote(transportList.get(i).getNote());
                    transportList.set(i, mergedTransport);
                    match = true;
                    break;
                }
            }
        }
        if (!match)
            transportList.add(new Transport(adrId, quantity));

        // Always stores under the default id and name. Because that id is the default,
        // saveTransports does not navigate away.
        saveTransports(TransportList.LIST_DEFAULT_ID, TransportList.LIST_DEFAULT_NAME);
        merged = true;
    }

    /**
     * Parses each stored string "adrId;quantity[;timestamp[;note]]" into a Transport. Strings with
     * fewer than two fields are skipped. An empty note drops out because split removes trailing
     * empty strings: "33;2.5;1000;" gives three fields, so no note is set. A missing timestamp
     * leaves the time at now.
     */
    private List<Transport> getSavedTransports(Long listId) {
        List<Transport> list = new ArrayList<>();
        TransportList transportList = Preferences.getInstance().getTransports(listId);
        // Without a view the result is an empty list, even when a stored list exists.
        if (getView() != null && transportList != null) {
            // A named list shows its name as the title and pre-fills the name field, so saving
            // again offers to overwrite it.
            if (!transportList.getTransportListId().equals(TransportList.LIST_DEFAULT_ID)) {
                TextView tvTransportTitle = getView().findViewById(R.id.tv_transport_title);
                tvTransportTitle.setVisibility(View.VISIBLE);
                tvTransportTitle.setText(transportList.getTransportListName());
                ((EditText) getView().getRootView().findViewById(R.id.et_transport_name)).setText(transportList.getTransportListName());
            }
            for (String transportInfo : transportList.getTransportSet()) {
                String[] transportStrArr = transportInfo.split(";");
                if (transportStrArr.length > 1) {
                    int adrId = Integer.parseInt(transportStrArr[0]);
                    float quantity = Float.parseFloat(transportStrArr[1]);
                    Date date = new Date();
                    if (transportStrArr.length > 2)
                        date.setTime(Long.parseLong(transportStrArr[2]));
                    Transport transport = new Transport(adrId, quantity, date);
                    if (transportStrArr.length > 3)
                        transport.setNote(transportStrArr[3]);
                    list.add(transport);
                }
            }
            // Sorts by the reverse of Transport's natural ordering.
            list.sort(Collections.reverseOrder());
        }
        return list;
    }

    /**
     * Serializes each entry as "adrId;quantity;timestamp;note", the format getSavedTransports
     * reads back. The note filter keeps ';' out of the note so the fields do not shift. A new
     * TransportList is built each time, so the stored set is replaced rather than appended to.
     */
    private void saveTransports(Long listId, String name) {
        TransportList transportList = new TransportList(listId, name);
        for (Transport transport : this.transportList) {
            String transportSetAdd = transport.getAdrId() + ";" + transport.getQuantity() + ";" + transport.getTimestamp() + ";" + transport.getNote();
            transportList.getTransportSet().add(transportSetAdd);
        }
        transportList.resetDateTime();
        Preferences.getInstance().setTransports(transportList);

        // Only a named save opens the export screen, added to the back stack. The automatic saves
        // of the default list stay on this screen.
        if (!listId.equals(TransportList.LIST_DEFAULT_ID)) {
            FragmentManager fm = getFragmentManager();
            if (fm != null)
                fm.beginTransaction()
                        .replace(R.id.container, FragmentExportDocs.newInstance())
                        .addToBackStack(null)
                        .commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Autosaves only the default list. A named list's edits are lost unless its save button is
        // used before leaving.
        if (listId.equals(TransportList.LIST_DEFAULT_ID))
            saveTransports(TransportList.LIST_DEFAULT_ID, TransportList.LIST_DEFAULT_NAME);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The default list is reloaded from storage on every resume, so the rows reflect the save
        // done in onPause. A named list keeps its unsaved edits, as onPause does not store it.
        if (listId.equals(TransportList.LIST_DEFAULT_ID))
            transportList = getSavedTransports(getListId());
        populateTransportList(transportList);
    }
}
