/*
 * Routes a remote call described by InvokeParam to HRMServiceHelper and picks the helper method by
 * cloud id. The ids hrmp and hr have their own calls; any other cloud id goes through the generic
 * business-service call, which also receives the cloud id. Stateless singleton.
 */
package kd.hr.hdm.business.domain.transfer.service.invoke;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 远程服务调用：按云转交HRMServiceHelper
 */
public class InvokeHandler {

    private static final InvokeHandler INSTANCE = new InvokeHandler();

    public static InvokeHandler getInstance() {
        return INSTANCE;
    }

    public Object invokeService(InvokeParam param, Object... args) {
        // The literal comes first in the comparison, so a null cloud id falls through to
        // invokeBizService.
        if ("hrmp".equals(param.getCloudId())) {
            return HRMServiceHelper.invokeHRMPService(param.getAppId(), param.getServiceName(), param.getMethodName(), args);
        }
        if ("hr".equals(param.getCloudId())) {
            return HRMServiceHelper.invokeHRService(param.getAppId(), param.getServiceName(), param.getMethodName(), args);
        }
        return HRMServiceHelper.invokeBizService(param.getCloudId(), param.getAppId(), param.getServiceName(), param.getMethodName(), args);
    }
}
