// Stand-in for the host platform: the try phase of a TCC distributed transaction. It calls the stand-in
// method "Try" of the remote app (see HRMServiceHelper); a failure comes back wrapped as the framework
// does: TCCTryException(KdtxException(BranchBizException(cause))).
package kd.bos.kdtx.sdk.session.tcc;

import java.util.Map;

import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.bos.kdtx.common.exception.invoke.BranchBizException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class TCCGlobalSession {

    public static Object Try(String branchName, String cloudId, String appId, String serviceName, Object param, Map<String, Object> extra,
            DBRoute route) {
        try {
            return HRMServiceHelper.invokeBizService(cloudId, appId, serviceName, "Try", param);
        } catch (RuntimeException e) {
            throw new TCCTryException(branchName, new KdtxException(new BranchBizException(e)));
        }
    }
}
