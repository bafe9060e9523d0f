package com.eltanix.adrtool2021;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.eltanix.adrtool2021.commons.DateUtils;
import com.eltanix.adrtool2021.models.CalendarEvent;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Fragment of DialogFragment that allows to add calendar event and set alarm.
 */

public class AddCalendarDialogFragment extends DialogFragment {

    private EditText etEventTitle;
    private EditText etEventDescription;
    private Button btnEventStart;
    private Button btnEventAlarm;

    private long eventId;
    private long eventStartDate;
    private long eventAlarmDate;

    private static final String EVENT_ID = "eventIdArgument";
    private static final String EVENT_TITLE = "eventTitleArgument";
    private static final String EVENT_DESCRIPTION = "eventDescriptionArgument";
    private static final String EVENT_DATE = "eventDateArgument";
    private static final String ALARM_DATE = "alarmDateArgument";

    /**
     * One Calendar is shared by both date listeners and both pickers. It starts at the current
     * time, and each pick overwrites its date fields. Either picker then opens on the last picked
     * day rather than on the stored event dates.
     */
    final Calendar calendar = Calendar.getInstance();

    public interface AddCalendarDialogListener {
        void onFinishAddEventDialog(CalendarEvent calendarEvent);
    }

    public AddCalendarDialogFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    /**
     * Copies every field of calendarEvent into the arguments bundle, so the dialog can be rebuilt
     * from them. calendarEvent must not be null.
     */
    public static AddCalendarDialogFragment newInstance(CalendarEvent calendarEvent) {
        AddCalendarDialogFragment frag = new AddCalendarDialogFragment();
        Bundle args = new Bundle();

        args.putLong(EVENT_ID, calendarEvent.getEventId());
        args.putString(EVENT_TITLE, calendarEvent.getEventTitle());
        args.putString(EVENT_DESCRIPTION, calendarEvent.getEventDescription());
        args.putLong(EVENT_DATE, calendarEvent.getEventStartDate());
        args.putLong(ALARM_DATE, calendarEvent.getEventAlarmDate());

        frag.setArguments(args);
        return frag;
    }

    // Sends back result to the target fragment
    public void sendBackResult() {
        // Return input back through the listener implemented in the target fragment
        AddCalendarDialogListener listener = (AddCalendarDialogListener) getTargetFragment();

        // The target fragment must implement AddCalendarDialogListener or the cast above throws.
        // With no target, nothing is sent, but the dialog is still dismissed.
        if (listener != null) {
            CalendarEvent resultEvent = CalendarEvent.builder()
                    .eventId(eventId)
                    .eventTitle(etEventTitle.getText().toString())
                    .eventDescription(etEventDescription.getText().toString())
                    .eventStartDate(eventStartDate)
                    .eventAlarmDate(eventAlarmDate)
                    .build();
            listener.onFinishAddEventDialog(resultEvent);
        }

        // Close the dialog fragment
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_calendar, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        etEventTitle = view.findViewById(R.id.checklist_name);
        etEventDescription = view.findViewById(R.id.event_description);

        // Fetch arguments from bundle to repeat the same fragment
        // E.g. you can edit already saved event
        eventId = getArguments().getLong(EVENT_ID);
        etEventTitle.setText(getArguments().getString(EVENT_TITLE));
        etEventDescription.setText(getArguments().getString(EVENT_DESCRIPTION));
        eventStartDate = getArguments().getLong(EVENT_DATE);
        eventAlarmDate = getArguments().getLong(ALARM_DATE);

        btnEventStart = view.findViewById(R.id.btn_event_date);

        DatePickerDialog.OnDateSetListener dateEventStart = (datePicker, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Only the hour and minute are reset. Seconds and milliseconds keep the values from
            // Calendar.getInstance(), so the stored time is 01:00 plus a few seconds.
            calendar.set(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
            eventStartDate = calendar.getTimeInMillis();

            updateDateLabels();
        };

        btnEventStart.setOnClickListener(v -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(),
                    R.style.AlertDialogCustom, dateEventStart, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            // The earliest selectable start is tomorrow, computed as now plus 24 hours.
            datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis() + TimeUnit.DAYS.toMillis(1));

            datePickerDialog.show();
        });

        btnEventAlarm = view.findViewById(R.id.btn_event_alarm);

        DatePickerDialog.OnDateSetListener dateEventAlarm = (datePicker, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
            eventAlarmDate = calendar.getTimeInMillis();

            updateDateLabels();
        };

        btnEventAlarm.setOnClickListener(v -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(),
                    R.style.AlertDialogCustom, dateEventAlarm, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis() + TimeUnit.DAYS.toMillis(1));
            // The alarm must fall at least a day before the start. For a start at 01:00 on the
            // 10th, the 9th is the latest day offered. This limit uses eventStartDate at click
            // time, so the start should be picked first. A start too soon for that leaves only
            // the earliest day, so the range never ends before it begins.
            datePickerDialog.getDatePicker().setMaxDate(Math.max(datePickerDialog.getDatePicker().getMinDate(),
                    eventStartDate - TimeUnit.DAYS.toMillis(1)));
            datePickerDialog.getDatePicker().setBackground(getResources().getDrawable(R.color.background_overlay));
            datePickerDialog.show();
        });

        view.findViewById(R.id.ib_save_event).setOnClickListener(v -> {
            sendBackResult();
        });

        view.findViewById(R.id.ib_cancel).setOnClickListener(v -> {
            // Cancel closes the dialog without calling the listener, so no event is returned.
            getDialog().dismiss();
        });

        // Fills both labels from the argument dates before any pick.
        updateDateLabels();
    }

    /**
     * Both labels are refreshed after either date changes.
     */
    private void updateDateLabels() {
        // Display current start date for calendar event
        btnEventStart.setText(DateUtils.getDateString(eventStartDate));

        // Display current alarm date for calendar event
        btnEventAlarm.setText(DateUtils.getDateString(eventAlarmDate));
    }
}
