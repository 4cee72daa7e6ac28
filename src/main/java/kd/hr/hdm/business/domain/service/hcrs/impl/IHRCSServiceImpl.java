/*
 * Looks up the current user's authorized admin organizations through
 * HRMServiceHelper.invokeBizService on IHRCSBizDataPermissionService. The call passes the user id
 * and the fixed app "hpb" ahead of the caller's arguments.
 */
package kd.hr.hdm.business.domain.service.hcrs.impl;

import kd.bos.context.RequestContext;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.domain.service.hcrs.IHRCSService;

public class IHRCSServiceImpl implements IHRCSService {
    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgsF7(String entityNumber, String permItemId, String propKey) {
        long userId = RequestContext.get().getCurrUserId();
        final Object result = HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7", new Object[]{userId,  "hpb",  entityNumber,  permItemId,  propKey});
        // An empty result returns null, so callers must check for null before using it.
        if (HRObjectUtils.isEmpty(result)) {
            return null;
        }
        return (AuthorizedOrgResult) result;
    }
}
