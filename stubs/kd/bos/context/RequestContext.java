// Stand-in for the host platform: the context of the current request (user, language, address).
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static volatile RequestContext current = new RequestContext();

    private long currUserId = 1L;

    private Lang lang = Lang.zh_CN;

    /**
     * This address is fixed here. The platform returns the client path of the running deployment,
     * which is why the test checks only the end of contenturl.
     */
    private String clientFullContextPath = "http://localhost:8080/ierp/";

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }
}
