// Stand-in for the host platform: the message a message-handler plug-in builds for an early warning.
package kd.bos.entity.earlywarn.warn;

public class EarlyWarnMessageInfo {

    private String contentUrl;

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
