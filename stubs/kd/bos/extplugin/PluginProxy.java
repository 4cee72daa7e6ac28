// Stand-in for the host platform: calls the extensions registered for an extension point; none are
// registered here, so the default implementation (when given) is called.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PluginProxy<T> {

    private final T defaultImpl;

    private PluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object filter) {
        return new PluginProxy<>(defaultImpl);
    }

    public <R> List<R> callReplaceIfPresent(Function<T, R> function) {
        List<R> results = new ArrayList<>();
        if (defaultImpl != null) {
            results.add(function.apply(defaultImpl));
        }
        return results;
    }
}
