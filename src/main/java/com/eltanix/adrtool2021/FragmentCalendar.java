/*
 * Shows the device's calendar events, read through CalendarUtils, as rows of a table and lets the
 * user add, edit and bulk-delete them. onCreateView creates the CalendarUtils that every later
 * call uses and wires the add and remove buttons. Each row's checkbox adds or removes its event id
 * in deleteList, and the remove button passes that set to CalendarUtils after a confirmation
 * dialog. Adding and editing both open AddCalendarDialogFragment, and its result arrives in
 * onFinishAddEventDialog. onPause strips the table rows and onResume rebuilds them.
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

import com.eltanix.adrtool2021.commons.CalendarUtils;
import com.eltanix.adrtool2021.commons.DateUtils;
import com.eltanix.adrtool2021.commons.PermissionManager;
import com.eltanix.adrtool2021.commons.Utils;
import com.eltanix.adrtool2021.models.CalendarEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCalendar extends Fragment implements AddCalendarDialogFragment.AddCalendarDialogListener {

    private static final Logger log = LoggerFactory.getLogger(FragmentCalendar.class);

    /**
     * Created in onCreateView from the fragment's context and null before that, so refreshing,
     * adding and deleting all depend on the view having been created first.
     */
    CalendarUtils calendarUtils;

    public Set<Long> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(Set<Long> deleteList) {
        this.deleteList = deleteList;
    }

    /**
     * Holds the ids of events whose row checkbox is checked. Each refresh clears it, because the
     * rows and their checkboxes are replaced.
     */
    private Set<Long> deleteList = new HashSet<>();

    public static FragmentCalendar newInstance() {
        return new FragmentCalendar();
    }


    /**
     * New and edited events both go to addCalendarEvent. The table is then rebuilt, which also
     * empties deleteList.
     */
    @Override
    public void onFinishAddEventDialog(CalendarEvent newCalendarEvent) {
       calendarUtils.addCalendarEvent(newCalendarEvent);
       refreshCalendarEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        //check calendar permissions
        PermissionManager.evaluateCalendarPermissions(getActivity());

        calendarUtils = new CalendarUtils(getContext());

        view.findViewById(R.id.ib_add_event).setOnClickListener(v ->
                addNewCalendarEvent());

        // Deleting needs at least one checked row; otherwise a toast asks for a selection and no
        // dialog opens.
        view.findViewById(R.id.ib_remove_event).setOnClickListener(v -> {
            if (deleteList.size() > 0) {

                new AlertDialog.Builder(view.getContext(), R.style.AlertDialogCustom)
                        .setMessage(this.getText(R.string.export_delete_warning))
                        .setTitle(this.getText(R.string.dialog_warning_title))
                        .setPositiveButton(this.getText(R.string.dialog_yes), (dialog, which) -> {
                            // The table is refreshed and the toast shown only when CalendarUtils
                            // reports at least one removal. For example, if three events are
                            // checked and 0 comes back, the rows and deleteList stay as they were.
                            int removedEvents = calendarUtils.deleteCalendarEvents(deleteList);
                            if ( removedEvents > 0) {
                                refreshCalendarEvents();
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
     * Opens the shared add/edit dialog with this fragment set as its target, using request code
     * 300. The result comes back through onFinishAddEventDialog, which this class implements.
     */
    private void showEventEditDialog(CalendarEvent event) {
        final FragmentManager fragmentManager = getParentFragmentManager();
        final AddCalendarDialogFragment addCalendarDialogFragment = AddCalendarDialogFragment.newInstance(event);
        addCalendarDialogFragment.setTargetFragment(FragmentCalendar.this, 300);
        addCalendarDialogFragment.show(fragmentManager, "fragment_edit_name");
    }

    /**
     * A new event starts from the default CalendarEvent, so adding and editing share one dialog.
     */
    private void addNewCalendarEvent() {
        showEventEditDialog(CalendarEvent.getDefaultCalendarEvent());
    }

    /**
     * Rebuilds the rows below the header from the events CalendarUtils returns now. It does
     * nothing while the fragment has no view, for example before onCreateView or after the view is
     * destroyed.
     */
    private void refreshCalendarEvents() {
        if (getView() == null) {
            return;
        }

        getDeleteList().clear();

        final TableLayout tlCalendar = Utils.removeAllRowsExceptFirstRow(getView().findViewById(R.id.tl_calendar));

        final List<CalendarEvent> calenderEvents = this.calendarUtils.getCalenderEvents();

        // A null list leaves only the header row. The bottom border keeps its previous visibility
        // because the method returns before setting it.
        if (calenderEvents == null) {
            return;
        }

        int listSize = 0;
        for (CalendarEvent event : calenderEvents) {
            // Create new row and add it to table layout
            final TableRow tr = (TableRow) LayoutInflater.from(getView().getContext())
                    .inflate(R.layout.row_calendar, null);

            ((TextView) tr.findViewById(R.id.tv_event_date)).setText(
                    DateUtils.getDateString(event.getEventStartDate()));

            ((TextView) tr.findViewById(R.id.tv_event_alarm)).setText(
                    DateUtils.getDateString(event.getEventAlarmDate()));

            ((TextView) tr.findViewById(R.id.tv_event_title)).setText(event.getEventTitle());


            ImageButton ibEventNotification = tr.findViewById(R.id.ib_event_notification_edit);
            // Each lambda captures that iteration's event, so a row's edit button and checkbox
            // always act on their own event.
            ibEventNotification.setOnClickListener(view -> showEventEditDialog(event));

            View cb = tr.findViewById(R.id.cb_event);
            cb.setOnClickListener(view -> {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    getDeleteList().add(event.getEventId());
                } else {
                    getDeleteList().remove(event.getEventId());
                }
            });

            // Row backgrounds alternate, counting from zero: rows 0, 2 and 4 get selector_odd, and
            // rows 1 and 3 get selector_even.
            tr.setBackgroundResource( listSize%2==1? R.drawable.selector_even : R.drawable.selector_odd);
            tlCalendar.addView(tr);
            listSize++;
        }

        // The bottom border shows only when at least one row was added.
        getView().findViewById(R.id.v_table_bottom)
                .setVisibility(listSize > 0 ? View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Rows are removed on pause and rebuilt in onResume from fresh data. deleteList is not cleared
     * here; the refresh clears it.
     */
    @Override
    public void onPause() {
        if (getView() != null) {
            TableLayout tl = getView().findViewById(R.id.tl_calendar);
            if (tl != null) {
                Utils.removeAllRowsExceptFirstRow(tl);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCalendarEvents();
    }
}
