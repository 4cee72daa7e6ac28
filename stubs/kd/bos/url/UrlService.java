// Stand-in for the host platform: the address the pages are served from.
package kd.bos.url;

import kd.bos.context.RequestContext;

public class UrlService {

    public static String getDomainContextUrl() {
        String path = RequestContext.get().getClientFullContextPath();
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
