// Stand-in for the host platform: publishes an action message to the HR message platform. Each message
// is kept in the outbox "hrmp" with its Base64 "params" decoded, as the receiver reads it.
package kd.hr.hbp.business.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.DataStore;

public class HRProducerServiceHelper {

    public static void publishAction(Map<String, Object> message) {
        Map<String, Object> sent = new LinkedHashMap<>(message);
        if (sent.get("params") instanceof String) {
            sent.put("params", SerializationUtils.deSerializeFromBase64((String) sent.get("params")));
        }
        DataStore.publish("hrmp", sent);
    }
}
