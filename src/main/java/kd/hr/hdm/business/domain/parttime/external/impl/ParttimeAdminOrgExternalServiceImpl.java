/*
 * Implements the admin-org service by forwarding each call through InvokeHandler to a fixed
 * InvokeParam target and casting the reply. Most methods pass the reply straight back. The two
 * permission methods turn their result objects into id lists. In both, an empty list stands for a
 * missing result as well as for unrestricted access, so an empty list does not by itself mean that
 * no ids are permitted.
 */
package kd.hr.hdm.business.domain.parttime.external.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hdm.business.domain.parttime.external.IParttimeAdminOrgExternalService;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeParam;

public class ParttimeAdminOrgExternalServiceImpl implements IParttimeAdminOrgExternalService {

    @Override
    public Map<String, Object> invokeQueryPositionHis(List<Long> positionIdList, Date date) {
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hbpm", "IPositionService", "queryPositionHis"), positionIdList, date);
    }

    @Override
    public Map<String, Object> invokeQueryPositionHisByVid(List<Long> positionIdVidList) {
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hbpm", "IPositionService",  "queryPositionHisByVid"), positionIdVidList);
    }

    @Override
    public Map<String, Object> invokeQueryStdPosition(List<Long> standardPositionIdList, Date date) {
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hbpm","IStandardPositionQueryService", "queryStandardPosition"), standardPositionIdList, date);
    }


    @Override
    public List<Long> invokeGetEntityDimValue(Object[] objects) {
        DimValueResult result = (DimValueResult) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hrcs","IHRCSBizDataPermissionService","getEntityDimValue"), objects);
        // A null reply yields an empty list rather than null.
        if (result == null) {
            return new ArrayList<>();
        }
        if (!result.isAll()) {
            // Each dimension value id is converted to a Long by HRJSONUtils in the reply's order,
            // and the list is presized to that count.
            List<Long> idList = Lists.newArrayListWithExpectedSize(result.getDimValueIds().size());
            result.getDimValueIds().forEach(item -> {
                idList.add(HRJSONUtils.getLongValOfCustomParam(item));
            });
            return idList;
        }
        // When isAll is true, no ids are listed and the same empty list as for a null reply comes
        // back.
        return new ArrayList<>();
    }

    @Override
    public Map<String, Object> selectJobHisVersionInfo(Map<Long, List<Date>> param) {
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hbjm", "IHBJMHisVerService", "selectJobHisVersionInfo"), param);
    }

    @Override
    public List<Long> invokeGetAuthorizedAdminOrgSet(String entityNumber, String permItemId, String propKey) {
        Long userId = RequestContext.get().getCurrUserId();
        // The current user's id leads the argument array, followed by a fixed identifier and then
        // the three caller arguments in the order given.
        Object[] objects = new Object[]{userId, "1WX49GDDDZ0V", entityNumber, permItemId, propKey};
        AuthorizedOrgResult result = (AuthorizedOrgResult) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hrcs","IHRCSBizDataPermissionService","getAuthorizedAdminOrgSet"), objects);
        // A null result and all-org permission both give an empty list; otherwise the permitted
        // org ids are returned as the result holds them.
        if (result == null || result.isHasAllOrgPerm()) {
            return new ArrayList<>();
        } else {
            return result.getHasPermOrgs();
        }
    }
}
