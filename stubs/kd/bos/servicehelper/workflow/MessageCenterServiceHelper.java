// Stand-in for the host platform: the message centre. Sent, retracted and deleted messages are kept in
// the store's outboxes ("messagecenter", "messagecenter.retracted", "messagecenter.deleted").
package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.orm.DataStore;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    public static Long sendMessage(MessageInfo messageInfo) {
        long messageId = DataStore.nextId();
        DataStore.publish("messagecenter", java.util.Map.of("id", messageId, "message", messageInfo));
        return messageId;
    }

    public static void retractMessage(Long messageId) {
        DataStore.publish("messagecenter.retracted", messageId);
    }

    public static void deleteMessage(List<Object> messageIds) {
        DataStore.publish("messagecenter.deleted", messageIds);
    }
}
