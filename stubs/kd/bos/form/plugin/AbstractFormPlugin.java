// Stand-in for the host platform: a form plug-in, which reaches its form through the view.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public class AbstractFormPlugin {

    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
