// Stand-in for Android-PickerView (com.bigkoo.pickerview): keeps the options or dates it is given; show() makes it the
// shown picker and select(...) reports a choice to the listener, as a tap on the real wheel would.
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    /** The picker shown last, or null. */
    public static TimePickerView shown;

    public final OnTimeSelectListener listener;
    public final String title;
    public final Calendar start;
    public final Calendar end;
    public final Calendar date;

    public TimePickerView(OnTimeSelectListener listener, String title, Calendar start, Calendar end, Calendar date) {
        this.listener = listener;
        this.title = title;
        this.start = start;
        this.end = end;
        this.date = date;
    }

    public void show() {
        shown = this;
    }

    /** Picks a date, kept inside the range as the wheels would, and closes the picker. */
    public void select(Date picked) {
        Date chosen = picked;
        if (start != null && chosen.before(start.getTime())) chosen = start.getTime();
        if (end != null && chosen.after(end.getTime())) chosen = end.getTime();
        shown = null;
        // Passes no View here; the real picker passes the view that was clicked.
        listener.onTimeSelect(chosen, null);
    }
}
