// Stand-in for the host platform: a date field control; keeps its earliest allowed date.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;

public class DateTimeEdit extends Control {

    private Date minDate;

    public DateTimeEdit(String key) {
        super(key);
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        record("minDate", minDate);
    }

    public Date getMinDate() {
        return minDate;
    }
}
