// Stand-in for the host platform: an open form over one row (its data model is a RowDataModel; the runner
// gives one for an IFormView or AbstractFormPlugin parameter from a stored row). What it shows (error
// notifications, confirm boxes, forms opened, what is set on its controls) goes to the outbox "form". It is a form
// of the row's entity, opened on its own (no parent view), and its page cache holds the row's values as text.
package kd.bos.form;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.orm.DataStore;

public class RowFormView implements IFormView {

    private final RowDataModel model;

    public RowFormView(DynamicObject row) {
        this.model = new RowDataModel(row);
    }

    @Override
    public String getEntityId() {
        return model.getDataEntity().getDataEntityType().getName();
    }

    @Override
    public IPageCache getPageCache() {
        return model.getDataEntity()::getString;
    }

    @Override
    public IFormView getParentView() {
        return null;
    }

    /** The control of a field: a reference field's edit, a date field's edit, else a label (see Control). */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        DynamicObject row = model.getDataEntity();
        if (row.getDataEntityType().getRefEntity(key) != null) {
            return (T) new BasedataEdit(key);
        }
        return (T) (row.get(key) instanceof Date || key.endsWith("date") ? new DateTimeEdit(key) : new Label(key));
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        show("enable", String.valueOf(enable), String.join(",", keys));
    }

    @Override
    public void showErrorNotification(String message) {
        show("errorNotification", message, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        show("confirm", message, listener.getCallBackId());
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Map<String, Object> shown = show("form", parameter.getCaption(), parameter.getFormId());
        shown.put("customParams", parameter.getCustomParams());
        shown.put("showType", String.valueOf(parameter.getOpenStyle().getShowType()));
        shown.put("closeCallBack", parameter.getCloseCallBack() == null ? null : parameter.getCloseCallBack().getActionId());
    }

    private Map<String, Object> show(String kind, String text, String key) {
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("show", kind);
        shown.put("text", text);
        shown.put("key", key);
        DataStore.publish("form", shown);
        return shown;
    }
}
