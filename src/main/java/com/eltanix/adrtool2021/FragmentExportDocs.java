/*
 * Lists the saved transport lists from Preferences and lets the user rename them inline, open one
 * for editing, and export or delete the checked ones. Row checkboxes fill exportList with
 * transport ids. The XLSX and CSV buttons hand that set to TransportUtils, then the result is
 * looked up in ExportDataHolder and passed to MainActivity.exportFile. The delete button passes
 * the set to TransportUtils after a confirmation dialog. Each row's name field saves itself
 * through a debounced Timer task. onPause strips the rows and onResume rebuilds them, which also
 * empties exportList.
 */
package com.eltanix.adrtool2021;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.commons.TransportUtils;
import com.eltanix.adrtool2021.commons.Utils;
import com.eltanix.adrtool2021.enums.ExportTypeEnum;
import com.eltanix.adrtool2021.export.ExportDataHolder;
import com.eltanix.adrtool2021.models.TransportList;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentExportDocs extends Fragment {

    public Set<Long> getExportList() {
        return exportList;
    }

    public void setExportList(Set<Long> exportList) {
        this.exportList = exportList;
    }

    /**
     * Ids of checked transport lists. Each refresh clears it because the rows and their checkboxes
     * are rebuilt.
     */
    private Set<Long> exportList = new HashSet<>();

    public static FragmentExportDocs newInstance() {
        return new FragmentExportDocs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_export_docs, container, false);

        final ImageButton ibExport = view.findViewById(R.id.ib_export_xls);
        ibExport.setOnClickListener(v -> exportTransport(ExportTypeEnum.XLSX));

        final View ibExportCsv = view.findViewById(R.id.ib_export_csv);
        ibExportCsv.setOnClickListener(v -> exportTransport(ExportTypeEnum.CSV));

        final View ibDelete = view.findViewById(R.id.ib_delete);
        ibDelete.setOnClickListener(v -> {
            if (getExportList().size() > 0) {
                new AlertDialog.Builder(view.getContext(), R.style.AlertDialogCustom)
                        .setMessage(getText(R.string.export_delete_warning))
                        .setTitle(getText(R.string.dialog_warning_title))
                        .setPositiveButton(getText(R.string.dialog_yes), (dialog, which) -> {
                            // The list is refreshed and the toast shown only when TransportUtils
                            // reports success. On false the rows and the selection stay as they
                            // were.
                            if (TransportUtils.deleteSelectedTransports(getExportList())) {
                                refreshTransportList();
                                Toast.makeText(getContext(), R.string.transport_removed, Toast.LENGTH_LONG)
                                        .show();
                            }
                            dialog.dismiss();
                        })
                        .setNegativeButton(R.string.dialog_no, (dialog, which) -> dialog.dismiss()).show();
            } else {
                Toast.makeText(getContext(), R.string.export_must_select, Toast.LENGTH_LONG)
                        .show();
            }
        });
        return view;
    }

    /**
     * ExportDataHolder is cleaned first, so the null check after generation can only see data from
     * this export. Without that, an earlier export's workbook or CSV could be sent under the new
     * filename.
     */
    private void exportTransport(ExportTypeEnum exportType) {
        if (getExportList().size() > 0) {
            ExportDataHolder.clean();
            //export

            if (exportType == ExportTypeEnum.CSV) {
                // The CSV text is expected in ExportDataHolder. Only if it is present does
                // MainActivity save it under the returned filename.
                String filename = TransportUtils.exportTransportListToCsv(getExportList());
               if (ExportDataHolder.getCsv() !=null) {
                ((MainActivity) requireActivity()).exportFile(filename,exportType);
               }
            } else {
                // Every type other than CSV takes the Excel path; the shown buttons pass only XLSX
                // here.
                String filename = TransportUtils.exportTransportListToExcel(getExportList());
                if (ExportDataHolder.getExcelWorkbook() !=null) {
                    ((MainActivity) requireActivity()).exportFile(filename, exportType);
                }
            }
        } else {
            Toast.makeText(getContext(), R.string.export_must_select, Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void refreshTransportList() {

        // Cleared before the view check, so the selection is dropped even when no rows can be
        // rebuilt.
        this.getExportList().clear();

        if (getView() == null) {
            return;
        }

         // The ids come first, and each transport list is then loaded from Preferences by its id
         // inside the loop.
         Set<Long> transportIds  = Preferences.getInstance().getAllTransportId();

        final TableLayout tlTransports = Utils.removeAllRowsExceptFirstRow(getView().findViewById(R.id.tl_transport_docs));

        int tableSize = 0;
        for (Long id : transportIds) {

            TransportList transportList = Preferences.getInstance().getTransports(id);
            // Create new row and add it to table layout
            final TableRow tr = (TableRow) LayoutInflater.from(getView().getContext())
                    .inflate(R.layout.row_export_docs, null);
            final View checkBox = tr.findViewById(R.id.cb_transport_docs);
            // Checking a row adds its id to exportList and unchecking removes it. Each lambda
            // captures that iteration's id.
            checkBox.setOnClickListener(v -> {
                CheckBox cb = (CheckBox) v;
                if(cb.isChecked()) {
                    getExportList().add(id);
                } else {
                    getExportList().remove(id);
                }
            });

            final TextView dateTimeTv = tr.findViewById(R.id.tv_transport_docs_datetime);
            dateTimeTv.setText(transportList.getTransportDateString());

            final EditText transportNameEt = tr.findViewById(R.id.et_transport_docs_name);
            transportNameEt.setText(transportList.getTransportListName());
            transportNameEt.addTextChangedListener(new TextWatcher()
            {
                // Debounce: each change cancels the pending save and schedules a new one. The name
                // is stored once, 500 ms after the last edit. For example, five keystrokes 100 ms
                // apart cause a single save, 500 ms after the fifth.
                // Created on the first edit, so a row that is never renamed starts no Timer thread.
                private Timer timer;
                private final long DELAY = 500; // Milliseconds

                @Override
                public void afterTextChanged(final Editable text) {
                    if (timer != null)
                        timer.cancel();
                    // A new Timer is created for each change because a cancelled java.util.Timer
                    // cannot schedule tasks again.
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask()
                            {
                                @Override
                                public void run() {
                                    // Runs on the Timer's background thread. It resets the
                                    // captured list's date-time, renames the list and stores it.
                                    // The Editable is read only when the task runs, so it holds
                                    // the latest text.
                                    transportList.resetDateTime();
                                    transportList.setTransportListName(text.toString());
                                    Preferences.getInstance().setTransports(transportList);
                                }
                            },
                            DELAY
                    );
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            tr.setBackgroundResource( tableSize%2==1? R.drawable.selector_even : R.drawable.selector_odd);

            final View ibEdit = tr.findViewById(R.id.ib_transport_docs_edit);
            // Replaces this screen with FragmentTransport for the row's list and adds the
            // transaction to the back stack. Going back resumes this fragment, and onResume
            // rebuilds the list with any changes.
            ibEdit.setOnClickListener(v -> {
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container,
                                    FragmentTransport.newInstance(transportList.getTransportListId(), 0,0))
                            .addToBackStack(null).commit();
                }
            });

            tlTransports.addView(tr);
            tableSize++;

        }

        //show border
        getView().findViewById(R.id.v_table_bottom)
                .setVisibility(tableSize > 0 ? View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Rows are removed on pause and rebuilt from Preferences in onResume.
     */
    @Override
    public void onPause() {
        if (getView() != null) {
            TableLayout tl = getView().findViewById(R.id.tl_transport_docs);
            if (tl != null) {
                Utils.removeAllRowsExceptFirstRow(tl);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTransportList();
    }
}
