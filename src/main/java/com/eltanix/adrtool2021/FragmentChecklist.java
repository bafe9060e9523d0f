/*
 * Lists the user's checklists, kept in Preferences, in a table and lets the user add, edit, delete
 * and export them as a DOCX document. checklistsMap is the working copy: saving and deleting
 * change it and then hand the whole map back to Preferences. Row checkboxes keep
 * selectedChecklistsIds in step with what is checked, and both export and removal act on that set.
 * The add/edit dialog returns its result through onFinishAddChecklistDialog. onPause strips the
 * table rows and onResume rebuilds them.
 */
package com.eltanix.adrtool2021;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.eltanix.adrtool2021.commons.CustomDialog;
import com.eltanix.adrtool2021.commons.DateUtils;
import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.commons.Utils;
import com.eltanix.adrtool2021.enums.ExportTypeEnum;
import com.eltanix.adrtool2021.export.ChecklistDocument;
import com.eltanix.adrtool2021.export.ExportDataHolder;
import com.eltanix.adrtool2021.models.Checklist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentChecklist extends Fragment implements AddChecklistDialogFragment.AddChecklistDialogListener {

    private static final Logger log = LoggerFactory.getLogger(FragmentChecklist.class);
    /**
     * Fetched from Preferences when the fragment object is constructed and not fetched again.
     * Every save and delete edits this map and then passes it to setChecklists.
     */
    private final HashMap<String, Checklist> checklistsMap = Preferences.getInstance().getChecklists();

    public Set<String> getSelectedChecklistsIds() {
        return selectedChecklistsIds;
    }

    public void setSelectedChecklistsIds(Set<String> selectedChecklistsIds) {
        this.selectedChecklistsIds = selectedChecklistsIds;
    }

    /**
     * Ids of checked rows, keyed by checklist id. Each refresh clears it because the rows are
     * rebuilt.
     */
    private Set<String> selectedChecklistsIds = new HashSet<>();

    public static FragmentChecklist newInstance() {
        return new FragmentChecklist();
    }

    /**
     * The dialog's checklist is stored under its id, replacing any entry already there, and the
     * table is rebuilt.
     */
    @Override
    public void onFinishAddChecklistDialog(Checklist checklist) {
        saveOrUpdateChecklist(checklist);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_checklist, container, false);

        view.findViewById(R.id.ib_checklist_show_risk_category_info).setOnClickListener(v ->
                showRiskCategoryInfo()
        );

        final View ibExpCheck = view.findViewById(R.id.ib_export_checklist);
        ibExpCheck.setOnClickListener(v -> exportChecklists());

        final View ibAddChecklist = view.findViewById(R.id.ib_add_checklist);
        ibAddChecklist.setOnClickListener(v ->
                addNewChecklist());

        final View ibRemoveChecklist = view.findViewById(R.id.ib_remove_checklist);
        ibRemoveChecklist.setOnClickListener(v -> removeChecklists());
        return view;
    }

    /**
     * Opens the shared add/edit dialog with this fragment set as its target, using request code
     * 400.
     */
    private void showChecklistEditDialog(Checklist checklist) {
        final FragmentManager fragmentManager = getParentFragmentManager();
        final AddChecklistDialogFragment addChecklistDialogFragment = AddChecklistDialogFragment.newInstance(checklist);
        addChecklistDialogFragment.setTargetFragment(FragmentChecklist.this, 400);
        addChecklistDialogFragment.show(fragmentManager, "fragment_checklist");
    }

    /**
     * A new checklist starts from the default Checklist, so adding and editing share one dialog.
     */
    private void addNewChecklist() {
        showChecklistEditDialog(Checklist.getDefaultChecklist());
    }

    /**
     * Rebuilds the rows below the header from checklistsMap's values. Rows follow the map's
     * iteration order, which a HashMap does not tie to insertion order or date.
     */
    private void refreshChecklists() {
        if (getView() == null) {
            return;
        }

        getSelectedChecklistsIds().clear();

        final TableLayout tlChecklists = Utils.removeAllRowsExceptFirstRow(getView().findViewById(R.id.tl_checklist));

        // A null map leaves only the header row and skips setting the bottom border.
        if (checklistsMap == null) {
            return;
        }

        int listSize = 0;
        for (Checklist checklist : checklistsMap.values()) {
            // Create new row and add it to table layout
            final TableRow tr = (TableRow) LayoutInflater.from(getView().getContext())
                    .inflate(R.layout.row_checklist, null);

            ((TextView) tr.findViewById(R.id.tv_checklist)).setText(checklist.getChecklistName());

            ((TextView) tr.findViewById(R.id.tv_checklist_date)).setText(
                    DateUtils.getDateString(checklist.getDate()));

            ImageButton ibEditChecklist = tr.findViewById(R.id.btn_checklist_edit);
            // Each lambda captures that iteration's checklist, so a row's edit button and checkbox
            // always act on their own checklist.
            ibEditChecklist.setOnClickListener(view -> showChecklistEditDialog(checklist));

            View cb = tr.findViewById(R.id.cb_checklist);
            cb.setOnClickListener(view -> {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    getSelectedChecklistsIds().add(checklist.getChecklistId());
                } else {
                    getSelectedChecklistsIds().remove(checklist.getChecklistId());
                }
            });

            // Row backgrounds alternate, counting from zero: even-indexed rows get selector_odd
            // and odd-indexed rows get selector_even.
            tr.setBackgroundResource( listSize%2==1? R.drawable.selector_even : R.drawable.selector_odd);
            tlChecklists.addView(tr);
            listSize++;
        }
        if (getView() != null) {
            // The bottom border shows only when at least one row was added.
            getView().findViewById(R.id.v_table_bottom)
                    .setVisibility(listSize > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void showRiskCategoryInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("text", getString(R.string.checklist_risk_category_info));
        CustomDialog cd = new CustomDialog(getActivity(), bundle, true);
        cd.show();
    }

    @Override
    public void onPause() {
        if (getView() != null) {
            TableLayout tl = getView().findViewById(R.id.tl_checklist);
            if (tl != null) {
                Utils.removeAllRowsExceptFirstRow(tl);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshChecklists();
    }

    /**
     * Builds one DOCX holding every checked checklist and stores it in ExportDataHolder.
     * MainActivity.exportFile is then called with the DOCX type and ChecklistDocument's filename.
     */
    private void exportChecklists() {
        if (getView() == null) {
            return;
        }

        if (selectedChecklistsIds.size() > 0) {
            // Collect the selected checklists
            List<Checklist> checklists = new ArrayList<>();

            // The ids are taken from a HashSet, so the checklists appear in the document in the
            // set's iteration order, not in table order.
            selectedChecklistsIds.forEach(selectedId -> checklists.add(checklistsMap.get(selectedId)));

            if (checklists.size() > 0) {
                //create document
                try {
                    // The generated document goes into the shared ExportDataHolder. exportFile
                    // runs only if a document is there, so a null result exports nothing and shows
                    // no message.
                    ExportDataHolder.setXwpfDocument(new ChecklistDocument(getContext())
                            .generateChecklistDocument(checklists));

                    if (ExportDataHolder.getXwpfDocument() != null) {
                        ((MainActivity) requireActivity()).exportFile(ChecklistDocument.getFilename(), ExportTypeEnum.DOCX);
                    }

                } catch (IOException | XmlException e) {
                    // On an IO or XML failure nothing is exported; the log records it and the
                    // user is told.
                    log.error("Error generating checklists word document", e);
                    Toast.makeText(getContext(), R.string.export_error, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getContext(), R.string.export_must_select, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Removes the checked checklists after a confirmation dialog. With nothing checked, a toast
     * asks for a selection instead.
     */
    private void removeChecklists() {
        if (getView() == null) {
            return;
        }

        if (selectedChecklistsIds.size() > 0) {

            new AlertDialog.Builder(getView().getContext(), R.style.AlertDialogCustom)
                    .setMessage(this.getText(R.string.export_delete_warning))
                    .setTitle(this.getText(R.string.dialog_warning_title))
                    .setPositiveButton(this.getText(R.string.dialog_yes), (dialog, which) -> {
                        // deleteChecklist returns no count, so the confirmation toast follows
                        // every confirmed removal.
                        deleteChecklist(selectedChecklistsIds);
                        refreshChecklists();
                        Toast.makeText(getContext(), R.string.transport_removed, Toast.LENGTH_LONG)
                                .show();
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.dialog_no, (dialog, which) -> dialog.dismiss()).show();
        } else {
            Toast.makeText(getContext(), R.string.export_must_select, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * merge with a function that keeps the new value acts like put. A new id adds an entry, and an
     * existing id is replaced by the dialog's checklist. The whole map is then written back and
     * the table rebuilt.
     */
    private void saveOrUpdateChecklist(Checklist checklist) {
       checklistsMap.merge(checklist.getChecklistId(), checklist, (oldValue, newValue) -> newValue);
       Preferences.getInstance().setChecklists(checklistsMap);
       refreshChecklists();
    }

    /**
     * Ids not in the map are ignored by remove. The map is written back once, after all removals.
     */
    private void deleteChecklist(Set<String> checklistIds) {
       for(String checklistId : checklistIds) {
           checklistsMap.remove(checklistId);
       }

        Preferences.getInstance().setChecklists(checklistsMap);
        refreshChecklists();
    }
}
