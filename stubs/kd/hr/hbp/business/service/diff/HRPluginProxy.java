// Stand-in for the host platform: calls the extensions registered for an extension point; none are
// registered here, so the default implementation (when given) is called.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultImpl;

    public HRPluginProxy(T defaultImpl, Class<T> type, String extPointName, Object filter) {
        this.defaultImpl = defaultImpl;
    }

    public <R> List<R> callReplace(Function<T, R> function) {
        List<R> results = new ArrayList<>();
        if (defaultImpl != null) {
            results.add(function.apply(defaultImpl));
        }
        return results;
    }
}
