// Stand-in for the host platform: a consumer that a queue hands its messages to.
package kd.bos.mq;

public interface MessageConsumer {

    void onMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
