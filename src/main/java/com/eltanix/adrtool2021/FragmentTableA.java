/*
 * Shows one ADR entry as a table and works out load values from a quantity the user types.
 * onCreateView reads the entry id from the arguments and loads the entry and its equipment. It
 * also wires the quantity field, the add-transport button and the view toggle, and restores the
 * saved view type. Each onStart launches RefreshTableTask, which picks a row map off the UI thread
 * and then inflates one styled TableRow per entry on the UI thread. Typed quantities flow through
 * refreshCalculations into the points, plate and HCDG outputs, and through addTransport into the
 * transport screen.
 */
package com.eltanix.adrtool2021;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.eltanix.adrtool2021.commons.CustomDialog;
import com.eltanix.adrtool2021.commons.DecimalDigitsInputFilter;
import com.eltanix.adrtool2021.commons.Globals;
import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.commons.TableA;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.enums.DrawablesEnum;
import com.eltanix.adrtool2021.enums.TableAViewEnum;
import com.eltanix.adrtool2021.grid.EquipmentGridAdapter;
import com.eltanix.adrtool2021.models.Adr;
import com.eltanix.adrtool2021.models.Country;
import com.eltanix.adrtool2021.models.Equipment;
import com.eltanix.adrtool2021.models.TableARow;
import com.eltanix.adrtool2021.models.TransportList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.math.NumberUtils;

public class FragmentTableA extends Fragment {

    /**
     * Last parsed quantity from the input field; it starts at zero, so the add button refuses to
     * navigate until a positive number is typed.
     */
    private Float quantity = 0.0f;
    /**
     * Static so that the tunnel button's click listener, created inside the static
     * RefreshTableTask, can reach the activity's support fragment manager; it is set only in
     * onAttach.
     */
    private static FragmentActivity myContext;
    private static final String ARG_ADR_ID = "adr_id";
    /**
     * Countries whose proper shipping name is shown, loaded in onCreateView from the preferred PSN
     * countries; the PSN row (key 1) becomes one row per element.
     */
    private List<Country> countryList;
    /**
     * Vehicle and crew equipment for the loaded entry; it drives the equipment grid, whether the
     * equipment section is hidden, and the text of row key 45.
     */
    private List<Equipment> equipmentList;

    public Float getQuantity() {
        return this.quantity;
    }

    public void setQuantity(Float quantity) {
        this.quantity = quantity;
    }

    private Adr adr;

    public Adr getAdr() {
        return adr;
    }

    public void setAdr(Adr adr) {
        this.adr = adr;
    }

    public List<Equipment> getEquipmentList() {
        return this.equipmentList;
    }

    private Integer adrId;

    public FragmentTableA() {
    }

    /**
     * Puts the entry id into the fragment arguments rather than a field, so onCreateView reads it
     * from the Bundle; the id is only read when the arguments Bundle is non-null.
     */
    public static FragmentTableA newInstance(int adrId) {
        FragmentTableA fragment = new FragmentTableA();
        Bundle args = new Bundle();
        args.putInt(ARG_ADR_ID, adrId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            myContext = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_table_a, container, false);

        // Arguments
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            adrId = bundle.getInt(ARG_ADR_ID);
        }

        Set<String> psnCountries = Preferences.getInstance().getPsnCountries();
        // The four false flags and the preferred PSN set are passed straight to
        // deserializeCountryList; the result decides which language rows appear for the PSN.
        this.countryList = Preferences.getInstance().deserializeCountryList(false, false, false,
                false, psnCountries);

        view.findViewById(R.id.ib_table_a_add_transport).setOnClickListener(v -> {
            // A quantity of zero, which also covers empty or unparsable input, shows a toast
            // instead of opening the transport screen.
            if (this.getQuantity() > 0) {
                this.addTransport(this.getAdr().getAdrId(), this.getQuantity());
            } else {
                Toast.makeText(this.getContext(), R.string.message_enter_quantity, Toast.LENGTH_LONG).show();
            }
        });

        EditText editText = view.findViewById(R.id.et_table_a_enter_quantity);
        // Limits typed input through DecimalDigitsInputFilter using 5 and
        // Globals.ADR_QUANTITY_DECIMALS, so only numbers in that shape reach afterTextChanged.
        editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, Globals.ADR_QUANTITY_DECIMALS)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // isCreatable guards createFloat: "12.5" becomes 12.5f, while "" or a lone "."
                // fall back to 0f, which also resets the stored quantity to zero.
                if (NumberUtils.isCreatable(s.toString())) {
                    refreshCalculations(NumberUtils.createFloat(s.toString()));
                } else {
                    refreshCalculations(0f);
                }
            }
        });

        this.setAdr(DatabaseHelper.getByAdrId(adrId));
        // Equipment is looked up from the entry's vehicle and crew equipment field, so setAdr must
        // come first.
        this.equipmentList = DatabaseHelper.getEquipment(this.getAdr().getVehicleAndPersonalEquipmentForCrew39());

        EquipmentGridAdapter equipmentGridAdapter = new EquipmentGridAdapter(this.getActivity(), equipmentList);
        GridView gridView = view.findViewById(R.id.gv_table_a_equipment_grid);
        gridView.setAdapter(equipmentGridAdapter);

        // If no data, make equipment section invisible.
        if (equipmentList.size() == 0) {
            // An empty list hides the whole equipment block, so the fire extinguisher grid only
            // gets an adapter when there is equipment to show.
            view.findViewById(R.id.ll_table_a_equipment).setVisibility(View.GONE);
        } else {
            GridView fe_gridView = view.findViewById(R.id.gv_table_a_fire_extinguisher);
            fe_gridView.setAdapter(Globals.getFireExtinguisherAdapter(this.getActivity()));
        }

        // Set onclick listener to shift views
        ImageButton imageButton = view.findViewById(R.id.ib_table_a_toggle_table_view);
        imageButton.setOnClickListener(v -> {
            // Switches the global view type based on the current one, then calls onStart directly
            // to launch a fresh RefreshTableTask that redraws the table in the new view.
            Globals.toggleTableViewType(Globals.getTableViewType());
            this.onStart();
        });

        // If carriage is set, no calculations should be made.
        if (this.adr.getCarriage() != null )
            view.findViewById(R.id.ll_table_a_calculator).setVisibility(View.GONE);

        // Done at the end of view creation so the first RefreshTableTask, started from onStart,
        // already uses the view type saved in preferences.
        Globals.setTableViewType(Preferences.getInstance().getViewType());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start builds a new task, since an AsyncTask instance can only be executed once.
        new RefreshTableTask(this).execute();
    }

    // RefreshTableTask
    private static class RefreshTableTask extends AsyncTask<String, Integer, Long> {

        private WeakReference<FragmentTableA> fragmentReference;
        private Iterator iterator;
        private CharSequence tableTitle;

        RefreshTableTask(FragmentTableA fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentTableA fragment = fragmentReference.get();
            // Bails out when the fragment is gone, being removed or has no view, since there is no
            // progress layout to show.
            if (fragment == null || fragment.isRemoving() || fragment.getView() == null) return;
            fragment.getView().findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected Long doInBackground(String... arg) {
            FragmentTableA fragment = fragmentReference.get();
            // Returning -1 makes onPostExecute skip drawing, because it only builds rows for a
            // positive result.
            if (fragment == null || fragment.getView() == null || fragment.isRemoving())
                return -1L;
            TableAViewEnum currentView = Globals.getTableViewType();
            TableA tableA = new TableA(fragment.getContext(), fragment.getAdr());
            // The global view type picks both the map and its heading; TABLE_VIEW_SIMPLIFIED,
            // _DRIVER and _INCIDENT have their own maps, and any other value falls to the full
            // table map.
            switch (currentView) {
                case TABLE_VIEW_SIMPLIFIED: {
                    iterator = tableA.getSimplifiedMap().entrySet().iterator();
                    tableTitle = fragment.getText(R.string.view_simplified);
                    break;
                }
                case TABLE_VIEW_SIMPLIFIED_DRIVER: {
                    iterator = tableA.getSimplifiedMapDriver().entrySet().iterator();
                    tableTitle = fragment.getText(R.string.view_simplified_driver);
                    break;
                }
                case TABLE_VIEW_SIMPLIFIED_INCIDENT: {
                    iterator = tableA.getSimplifiedMapIncident().entrySet().iterator();
                    tableTitle = fragment.getText(R.string.view_simplified_incident);
                    break;
                }
                default:
                    iterator = tableA.getTableAMap().entrySet().iterator();
                    tableTitle = fragment.getText(R.string.view_table_a_3_2);
            }
            return 1L;
        }

        @Override
        protected void onPostExecute(Long result) {
            FragmentTableA fragment = fragmentReference.get();
            // Rechecked here because the fragment may have lost its view while the background work
            // was running.
            if (fragment == null || fragment.getView() == null || fragment.isRemoving()) return;
            if (result > 0) {

                Adr adr = fragment.getAdr();
                Context context = fragment.getContext();
                Activity activity = fragment.getActivity();
                ViewGroup viewGroup = fragment.getView().findViewById(android.R.id.content);
                TableLayout tableLayout = fragment.getView().findViewById(R.id.tl_table_a);
                // Clears rows from any earlier refresh so that toggling the view replaces the
                // table instead of appending to it.
                tableLayout.removeAllViews();
                TextView headerTextView = fragment.getView().findViewById(R.id.tv_table_a_header);
                headerTextView.setText(this.tableTitle);

                // Rows are first gathered in a list, because one map entry can yield several rows
                // (the PSN case), and the zebra striping below needs each row's final position.
                List<TableRow> tableRows = new ArrayList<>();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    TableRow tableRow;
                    TableARow tableARow = (TableARow) entry.getValue();
                    // A null value is replaced with "" before the switch, so later code such as
                    // the isEmpty check on dialog buttons can read it without a null test.
                    if (tableARow.getRowValue() == null)
                        tableARow.setRowValue("");
                    TextView label, value;

                    // The integer map key decides which row layout and extras are used; keys with
                    // no case get a plain label and value text row.
                    switch ((int) entry.getKey()) {
                        case 1: // PSN

                            // One PSN row per selected country, each with that country's label and
                            // flag, and the name looked up in the entry's PSN map by the country's
                            // locale.
                            fragment.countryList.forEach(psnCountry -> {

                                String psn = adr.getPsnMap().get(psnCountry.getLocale());

                                TableRow psnTableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.row_table_a_psn, viewGroup);
                                TextView labelPsn = psnTableRow.findViewById(R.id.tvTableLabel);
                                TextView valuePsn = psnTableRow.findViewById(R.id.tvTableValue);
                                ImageView countryFlagImageView = psnTableRow.findViewById(R.id.iv_table_a_psn_country_flag);
                                labelPsn.setText(psnCountry.getPsnLabel());
                                valuePsn.setText(psn);
                                countryFlagImageView.setImageDrawable(psnCountry.getFlag());
                                tableRows.add(psnTableRow);
                            });

                            break;
                        case 5:
                            TableRow labelTableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.row_table_a_labels, viewGroup);
                            TextView labelTextView = labelTableRow.findViewById(R.id.tvTableLabel);
                            TextView valueTextView = labelTableRow.findViewById(R.id.tvTableValue);
                            labelTextView.setText(tableARow.getRowName());
                            valueTextView.setText(tableARow.getRowValue());
                            // Globals.getLabels splits the row value into label codes, and each
                            // code maps to a drawable named "@drawable/adr_" plus the code.
                            String[] adrLabels = Globals.getLabels(tableARow.getRowValue());
                            try {
                                // labelImageIndex advances only when a drawable is found, so codes
                                // without an image leave no gaps; the first four found fill slots
                                // 1 to 4 and any further ones hit the empty default.
                                int labelImageIndex = 0;
                                for (String adrLabel : adrLabels) {
                                    String drawableName = "@drawable/adr_" + adrLabel;
                                    Drawable drawable = Preferences.getInstance().getDrawable(drawableName);

                                    if (drawable != null) {
                                        switch (labelImageIndex) {
                                            case 0:
                                                labelTableRow.findViewById(R.id.layoutTableALabel1).setVisibility(View.VISIBLE);
                                                ImageView labelImageView = labelTableRow.findViewById(R.id.ivTableALabel1);
                                                labelImageView.setImageDrawable(drawable);
                                                labelImageIndex++;
                                                break;
                                            case 1:
                                                labelTableRow.findViewById(R.id.layoutTableALabel2).setVisibility(View.VISIBLE);
                                                labelImageView = labelTableRow.findViewById(R.id.ivTableALabel2);
                                                labelImageView.setImageDrawable(drawable);
                                                labelImageIndex++;
                                                break;
                                            case 2:
                                                labelTableRow.findViewById(R.id.layoutTableALabel3).setVisibility(View.VISIBLE);
                                                labelImageView = labelTableRow.findViewById(R.id.ivTableALabel3);
                                                labelImageView.setImageDrawable(drawable);
                                                labelImageIndex++;
                                                break;
                                            case 3:
                                                labelTableRow.findViewById(R.id.layoutTableALabel4).setVisibility(View.VISIBLE);
                                                labelImageView = labelTableRow.findViewById(R.id.ivTableALabel4);
                                                labelImageView.setImageDrawable(drawable);
                                                labelImageIndex++;
                                                break;
                                            default:
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println(e.getMessage());
                            }

                            tableRows.add(labelTableRow);
                            break;
                        case 6:
                        case 17:
                        case 18:
                        case 20:
                        case 21:
                            // Keys 6, 17, 18, 20 and 21 share a row with a button. The inner
                            // switch fills dataFromTableA with the matching special provisions
                            // text for the dialog, except for 17.
                            tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.row_table_a_button, viewGroup);
                            label = tableRow.findViewById(R.id.tvTableLabel);
                            value = tableRow.findViewById(R.id.tvTableValue);
                            label.setText(tableARow.getRowName());
                            value.setText(tableARow.getRowValue());

                            String dataFromTableA = "";
                            switch ((int) entry.getKey()) {
                                case 6:
                                    dataFromTableA = adr.getDictionaryListAsString(adr.getSpecialProvisionsList());
                                    break;
                                case 17:
                                    // Tunnel code row: the button is shown only when a tunnel
                                    // restriction code exists, and a click trims that code and
                                    // replaces the container with FragmentTunnels for it.
                                    String tunnelRestriction = adr.getTunnelRestrictionCode45b();

                                    ImageButton iBOpenTunnelsDialog = tableRow.findViewById(R.id.ibOpenDialog);
                                    iBOpenTunnelsDialog.setVisibility(Objects.nonNull(tunnelRestriction) ? View.VISIBLE : View.GONE);
                                    iBOpenTunnelsDialog.setOnClickListener(v -> {
                                        String tunnelRestrictionCode45 = adr.getTunnelRestrictionCode45b().trim();
                                        if (myContext.getSupportFragmentManager() != null)
                                            myContext.getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentTunnels.newInstance(tunnelRestrictionCode45)).commit();

                                    });
                                    tableRows.add(tableRow);
                                    // continue skips the shared dialog setup below and moves the
                                    // outer while loop to the next entry, since the tunnel row
                                    // already has its own click handler and was already added.
                                    continue;
                                case 18:
                                    dataFromTableA = adr.getDictionaryListAsString(adr.getSpecialProvisionsPackagesList());
                                    break;
                                case 20:
                                    dataFromTableA = adr.getDictionaryListAsString(adr.getSpecialProvisionsLoadingUnloadingList());
                                    break;
                                case 21:
                                    dataFromTableA = adr.getDictionaryListAsString(adr.getSpecialProvisionsCarriageOperation());
                                    break;
                            }

                            // For a row named "Special provisions" with value "188" the dialog
                            // title reads "Special provisions (188)"; the text is the provisions
                            // string collected above.
                            String dialogTitle = tableARow.getRowName() + " (" + tableARow.getRowValue() + ")";
                            String dialogText = dataFromTableA;

                            ImageButton imageButtonOpenDialog = tableRow.findViewById(R.id.ibOpenDialog);
                            // INVISIBLE rather than GONE keeps the button's space, so rows with
                            // and without a button stay aligned.
                            if (!tableARow.getRowValue().isEmpty()) {
                                imageButtonOpenDialog.setVisibility(View.VISIBLE);
                            } else {
                                imageButtonOpenDialog.setVisibility(View.INVISIBLE);
                            }
                            imageButtonOpenDialog.setOnClickListener(v -> {
                                Bundle args = new Bundle();
                                args.putString("title", dialogTitle);
                                args.putString("text", dialogText);
                                CustomDialog customDialog = new CustomDialog(activity, args);
                                customDialog.show();
                            });

                            tableRows.add(tableRow);
                            break;
                        case 22:
                            tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.row_table_a_adr_plate, viewGroup);
                            label = tableRow.findViewById(R.id.tvTableLabel);
                            label.setText(tableARow.getRowName());
                            TextView adrPlateTop = tableRow.findViewById(R.id.tvTableAdrTop);
                            adrPlateTop.setText(tableARow.getRowValue());
                            TextView adrPlateBottom = tableRow.findViewById(R.id.tvTableAdrBottom);
                            // The plate row puts the row value on the top line and the entry's UN
                            // number on the bottom line.
                            adrPlateBottom.setText(adr.getUn1AsString());
                            tableRows.add(tableRow);
                            break;
                        case 26:
                            // Keys 26, 27, 29, 35 and 36 use the same icon row and differ only in
                            // the DrawablesEnum image shown beside the value.
                            tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.row_table_a_icons, viewGroup);
                            label = tableRow.findViewById(R.id.tvTableLabel);
                            label.setText(tableARow.getRowName());
                            ImageView icon = tableRow.findViewById(R.id.ivTableLabel);
                            icon.setImageDrawable(Preferences.getInstance().getDrawable(DrawablesEnum.DRAWABLE_LIMITED_QUANTITY.getDrawableName()));
                            value = tableRow.findViewById(R.id.tvTableValue);
                            value.setText(tableARow.getRowValue());
                            tableRows.add(tableRow);
                            break;
                        case 27:
                            tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.row_table_a_icons, viewGroup);
                            label = tableRow.findViewById(R.id.tvTableLabel);
                            label.setText(tableARow.getRowName());
                            icon = tableRow.findViewById(R.id.ivTableLabel);
                            icon.setImageDrawable(Preferences.getInstance().getDrawable(DrawablesEnum.DRAWABLE_EXCEPTED_QUANTITY.getDrawableName()));
                            value = tableRow.findViewById(R.id.tvTableValue);
                            value.setText(tableARow.getRowValue());
                            tableRows.add(tableRow);
                            break;
                        case 29:
                            tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.row_table_a_icons, viewGroup);
                            label = tableRow.findViewById(R.id.tvTableLabel);
                            label.setText(tableARow.getRowName());
                            icon = tableRow.findViewById(R.id.ivTableLabel);
                            icon.setImageDrawable(Preferences.getInstance().getDrawable(DrawablesEnum.DRAWABLE_LIMIT_1_1_3_6.getDrawableName()));
                            value = tableRow.findViewById(R.id.tvTableValue);
                            value.setText(tableARow.getRowValue());
                            tableRows.add(tableRow);
                            break;
                        case 45:
                            tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.row_table_a_text, viewGroup);
                            label = tableRow.findViewById(R.id.tvTableLabel);
                            label.setText(tableARow.getRowName());
                            // Builds an HTML list such as "- A<br/>- B" for two items, with no
                            // trailing break after the last one; an empty equipment list gives
                            // empty text.
                            StringBuilder equipmentString = new StringBuilder();
                            for (int i = 0; i < fragment.getEquipmentList().size(); i++) {
                                equipmentString.append("- ").append(fragment.getEquipmentList().get(i).getEquipmentName()).append(i == fragment.getEquipmentList().size() - 1 ? "" : "<br/>");
                            }
                            value = tableRow.findViewById(R.id.tvTableValue);
                            value.setText(Html.fromHtml(equipmentString.toString()));
                            tableRows.add(tableRow);
                            break;
                        case 46:
                        case 47:
                        case 49:
                            tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.row_table_a_text, viewGroup);
                            label = tableRow.findViewById(R.id.tvTableLabel);
                            label.setText(tableARow.getRowName());
                            value = tableRow.findViewById(R.id.tvTableValue);
                            // Rows 46, 47 and 49 turn web addresses in their values into tappable
                            // links.
                            value.setAutoLinkMask(Linkify.WEB_URLS);
                            value.setText(tableARow.getRowValue());
                            tableRows.add(tableRow);
                            break;
                        case 35:
                            tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.row_table_a_icons, viewGroup);
                            label = tableRow.findViewById(R.id.tvTableLabel);
                            label.setText(tableARow.getRowName());
                            icon = tableRow.findViewById(R.id.ivTableLabel);
                            icon.setImageDrawable(Preferences.getInstance().getDrawable(DrawablesEnum.DRAWABLE_TUNNELS_FORBIDDEN.getDrawableName()));
                            value = tableRow.findViewById(R.id.tvTableValue);
                            value.setText(tableARow.getRowValue());
                            tableRows.add(tableRow);
                            break;
                        case 36:
                            tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.row_table_a_icons, viewGroup);
                            label = tableRow.findViewById(R.id.tvTableLabel);
                            label.setText(tableARow.getRowName());
                            icon = tableRow.findViewById(R.id.ivTableLabel);
                            icon.setImageDrawable(Preferences.getInstance().getDrawable(DrawablesEnum.DRAWABLE_TUNNELS_ALLOWED.getDrawableName()));
                            value = tableRow.findViewById(R.id.tvTableValue);
                            value.setText(tableARow.getRowValue());
                            tableRows.add(tableRow);
                            break;
                        default:
                            tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.row_table_a_text, viewGroup);
                            label = tableRow.findViewById(R.id.tvTableLabel);
                            label.setText(tableARow.getRowName());
                            value = tableRow.findViewById(R.id.tvTableValue);
                            value.setText(tableARow.getRowValue());
                            tableRows.add(tableRow);
                    }
                }
                // AtomicInteger is used as a counter that the lambda can change. Index 0 gets
                // selector_odd and index 1 selector_even, so rows alternate starting with the odd
                // style.
                AtomicInteger i = new AtomicInteger();
                tableRows.forEach(row -> {
                    row.setBackgroundResource(i.get() % 2 == 1 ? R.drawable.selector_even : R.drawable.selector_odd);
                    tableLayout.addView(row);
                    i.getAndIncrement();
                });

                iterator.remove();
                // The progress overlay shown in onPreExecute is hidden only after a successful
                // build; when the fragment is gone the method returns before reaching this line.
                fragment.getView().findViewById(R.id.ll_progress).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the default transport list to check its size. With 30 or more transports it shows a
     * toast; otherwise it replaces the container with FragmentTransport for this entry and
     * quantity.
     */
    private void addTransport(Integer adrId, Float quantity) {
        TransportList transportList = Preferences.getInstance().getTransports(TransportList.LIST_DEFAULT_ID);
        // Hides the soft keyboard first so it does not stay open over the toast or the next
        // screen.
        Globals.hideKeyboard(this.getView());
        if (transportList.getTransportSet().size() >= 30) {
            Toast.makeText(this.getContext(), this.getString(R.string.transport_max_size), Toast.LENGTH_LONG).show();
        } else {
            FragmentManager fragmentManager = this.getFragmentManager();
            if (fragmentManager != null)
                fragmentManager.beginTransaction().replace(R.id.container, FragmentTransport.newInstance(TransportList.LIST_DEFAULT_ID, adrId, quantity)).commit();
        }
    }


    /**
     * Does nothing when the view is gone, which also leaves the stored quantity unchanged.
     * Otherwise it stores the quantity and refreshes the three calculator outputs from the Globals
     * helpers.
     */
    private void refreshCalculations(Float quantity) {
        if (this.getView() != null) {
            this.setQuantity(quantity);

            String points = Globals.get1136PointsString(this.getAdr(), quantity);
            TextView labelTextViewPoints = this.getView().findViewById(R.id.tv_table_a_points_result);
            labelTextViewPoints.setText(points);

            boolean isOrangePlate = Globals.isOrangePlatesRequired(this.getAdr(), quantity);
            TextView labelTextViewOrangePlate = this.getView().findViewById(R.id.tv_table_a_orange_plates);
            // The orange-plate result is shown only through the background: border_plate when
            // plates are required, border_green when they are not.
            labelTextViewOrangePlate.setBackgroundResource(isOrangePlate ? R.drawable.border_plate : R.drawable.border_green);

            String hcdg = Globals.getHcdg(this.getAdr(), quantity);
            TextView tvHcdgLabel = this.getView().findViewById(R.id.tv_table_a_hcdg_result);
            tvHcdgLabel.setText(hcdg);
        }
    }
}
