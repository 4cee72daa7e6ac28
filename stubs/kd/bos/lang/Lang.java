// Stand-in for the host platform: the languages.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, en_US;

    public static Lang get() {
        return RequestContext.get().getLang();
    }
}
