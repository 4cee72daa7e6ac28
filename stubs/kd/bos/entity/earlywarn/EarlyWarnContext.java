// Stand-in for the host platform: the context of one early-warning run, shared by its data source,
// receiver, message handler and write-out plug-ins.
package kd.bos.entity.earlywarn;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;

public class EarlyWarnContext {

    private final Map<String, Object> customData = new HashMap<>();

    private final WarnSchedule warnSchedule;

    private DynamicObjectCollection warnDataList;

    public EarlyWarnContext(WarnSchedule warnSchedule) {
        this.warnSchedule = warnSchedule;
    }

    public Object getCustomData(String key) {
        return customData.get(key);
    }

    public void putCustomData(String key, Object value) {
        customData.put(key, value);
    }

    /** The rows the data source returned. */
    public DynamicObjectCollection getWarnDataList() {
        return warnDataList;
    }

    public void setWarnDataList(DynamicObjectCollection warnDataList) {
        this.warnDataList = warnDataList;
    }

    public WarnSchedule getWarnSchedule() {
        return warnSchedule;
    }
}
