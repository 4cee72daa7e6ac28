/*
 * Checks the current user's function permission for a page and a permission item within the hdm
 * application, through one shared instance.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hdm.common.transfer.enums.TransferAppIdEnum;

/**
 * 功能权限 Repository
 */
public class PermissionRepository {

    private static final PermissionRepository REPOSITORY = new PermissionRepository();

    public static PermissionRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * 当前用户在页面上是否有权限项的功能权限
     *
     * @param customParam 页面（实体）标识
     * @param permItemId  权限项
     */
    public boolean checkOperatePermission(String customParam, String permItemId) {
        // Permission is granted whenever getAllPermOrgs returns a non-null result; the orgs it
        // holds are not inspected.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), TransferAppIdEnum.hdm.appId,
                customParam, permItemId) != null;
    }
}
