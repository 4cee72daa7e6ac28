// Stand-in for the host platform: a label control; keeps the text it shows.
package kd.bos.form.control;

public class Label extends Control {

    private String text;

    public Label(String key) {
        super(key);
    }

    public void setText(String text) {
        this.text = text;
        record("text", text);
    }

    public String getText() {
        return text;
    }
}
