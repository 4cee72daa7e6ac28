// Stand-in for the host platform: calls into other apps. Each call goes to the stand-in method of the
// same name and argument count in kd.hr.hbp.business.servicehelper.remote.<App> (one class per app,
// answering from the store); a call with no such class or method throws.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class HRMServiceHelper {

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] params) {
        return invoke(appId, serviceName, methodName, params);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        return invoke(appId, serviceName, methodName, params);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return invoke(appId, serviceName, methodName, params);
    }

    static Object invoke(String appId, String serviceName, String methodName, Object[] params) {
        Object[] args = params == null ? new Object[0] : params;
        String className = "kd.hr.hbp.business.servicehelper.remote." + Character.toUpperCase(appId.charAt(0)) + appId.substring(1);
        try {
            Class<?> app = Class.forName(className);
            for (Method method : app.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    return method.invoke(null, args);
                }
            }
        } catch (ClassNotFoundException e) {
            // falls through to the error below
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new UnsupportedOperationException("no stand-in for remote call " + appId + "/" + serviceName + "/" + methodName
                + Arrays.toString(args));
    }
}
