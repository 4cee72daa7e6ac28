// Stand-in for the host platform: the message queue; a publisher puts each message into the outbox
// "queue:" + queue name.
package kd.bos.mq;

import kd.bos.orm.DataStore;

public class MQFactory {

    private static final MQFactory FACTORY = new MQFactory();

    public static MQFactory get() {
        return FACTORY;
    }

    public MessagePublisher createSimplePublisher(String region, String queueName) {
        return new MessagePublisher() {
            @Override
            public void publish(Object message) {
                DataStore.publish("queue:" + queueName, message);
            }

            @Override
            public void close() {
            }
        };
    }

    /** Hands one message to a consumer, as the queue does; its ack or denial goes to the outbox "queue.ack" / "queue.deny". */
    public void deliver(MessageConsumer consumer, Object message) {
        String messageId = String.valueOf(DataStore.nextId());
        consumer.onMessage(message, messageId, false, new MessageAcker() {
            @Override
            public void ack(String id) {
                DataStore.publish("queue.ack", id);
            }

            @Override
            public void deny(String id) {
                DataStore.publish("queue.deny", id);
            }
        });
    }
}
