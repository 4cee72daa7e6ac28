// Stand-in for the host platform: the event before a form operation runs. Cancelling it is recorded in the
// outbox "form" ({"operation", "cancel"}), as the form would show that nothing was done.
package kd.bos.form.events;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.operate.FormOperate;
import kd.bos.orm.DataStore;

public class BeforeDoOperationEventArgs {

    private final Object source;

    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("operation", source instanceof FormOperate ? ((FormOperate) source).getOperateKey() : null);
        shown.put("cancel", cancel);
        DataStore.publish("form", shown);
    }
}
