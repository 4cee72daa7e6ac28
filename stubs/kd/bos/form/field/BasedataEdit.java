// Stand-in for the host platform: a reference (base data) field control; keeps whether it must be filled in.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class BasedataEdit extends Control {

    private boolean mustInput;

    public BasedataEdit(String key) {
        super(key);
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
        record("mustInput", mustInput);
    }

    public boolean isMustInput() {
        return mustInput;
    }
}
