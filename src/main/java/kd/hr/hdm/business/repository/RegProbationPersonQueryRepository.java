/*
 * Builds the filters and counts behind the regularization person report on entity
 * hspm_regprobationpersonquery. getRegProbationPersonFilters supplies the base conditions, and the
 * due, exam and satisfaction variants add their own status tests to a fresh copy. Org scoping
 * comes either from ids cached on the regularization home page or from the current user's
 * permissions, where a null filter means no restriction. setMulBaseDataDefaultFilter pre-fills a
 * base-data filter column from a JSON id list.
 */
package kd.hr.hdm.business.repository;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.service.hcrs.IHRCSService;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 *
 * 转正人员报表 Repository
 * <p>hspm_regprobationpersonquery</p>
 */
public class RegProbationPersonQueryRepository extends HRBaseServiceHelper {
    private static final RegProbationPersonQueryRepository REPOSITORY = new RegProbationPersonQueryRepository("hspm_regprobationpersonquery");

    public RegProbationPersonQueryRepository(String entityName) {
        super(entityName);
    }

    public static RegProbationPersonQueryRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * Returns null when there is no view or no ancestor view with entity id hdm_apphome_reg. The
     * page cache of that ancestor supplies the org and admin-org selections.
     */
    public QFilter getOrgAndAffiliateAdminOrgFilter(IFormView formView, String affiliateAdminOrg, String org) {
        if (formView == null) {
            return null;
        }
        IFormView parentView = formView;
        // Walks up through parent views, starting with the given view itself, until the home page
        // is found.
        while (!HRStringUtils.equals(parentView.getEntityId(), "hdm_apphome_reg")) {
            parentView = parentView.getParentView();
            if (parentView == null) {
                return null;
            }
        }

        IPageCache pageCache = parentView.getPageCache();
        String affiliateAdminOrgStr = pageCache.get("baffiliateadminorg");
        List<Long> adminOrgIds = getMulBaseDataIdSetByStr(affiliateAdminOrgStr);
        String orgStr = pageCache.get("borg");
        List<Long> orgIds = getMulBaseDataIdSetByStr(orgStr);

        // Ids cached on the page win. A missing or empty JSON list falls back to the permission
        // filter, which is null when the user holds all orgs.
        QFilter orgFilter = orgIds != null ? new QFilter(org, "in", orgIds) : RegProbationPersonQueryRepository.getInstance().getOrgPermissionFilter(org);
        QFilter adminOrgFilter = adminOrgIds != null ? new QFilter(affiliateAdminOrg, "in", adminOrgIds) : RegProbationPersonQueryRepository.getInstance().getAdminOrgPermissionFilter(affiliateAdminOrg);
        // If both filters are null the result is null. If one is null the other is returned, e.g.
        // full org permission plus admin-org ids [5] gives just the admin-org filter.
        if (orgFilter == null || adminOrgFilter == null) {
            return adminOrgFilter == null ? orgFilter : adminOrgFilter;
        }
        return orgFilter.and(adminOrgFilter);
    }

    /**
     * A missing or empty id list clears the column default. Otherwise each id matching an existing
     * combo item value becomes a default, and ids with no item are collected for a lookup.
     */
    public void setMulBaseDataDefaultFilter(FilterColumn filterColumn, String baseDataFormId, String baseDataIdsStr) {
        List<Long> baseDataIds = getMulBaseDataIdSetByStr(baseDataIdsStr);
        if (baseDataIds == null || baseDataIds.size() == 0) {
            filterColumn.setDefaultValue(null);
            return;
        }
        List<Object> defaultValues = filterColumn.getDefaultValues();
        defaultValues.clear();
        // The cast means the column must be a CommonBaseDataFilterColumn, or a ClassCastException
        // is thrown.
        List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) filterColumn).getComboItems();
        List<Long> notExistComboItems = new ArrayList<>();
        for (Long baseDataId : baseDataIds) {
            boolean existComboItemFlag = false;
            for (ComboItem comboItem : comboItems) {
                String value = comboItem.getValue();
                if (HRStringUtils.equals(String.valueOf(baseDataId), value)) {
                    defaultValues.add(value);
                    existComboItemFlag = true;
                    break;
                }
            }
            if (!existComboItemFlag) {
                // 加入还不存在的默认值集合
                notExistComboItems.add(baseDataId);
            }
        }
        // Reads names of the unmatched ids from baseDataFormId, passing null ordering and 30 as
        // the last argument. It then appends an item and a default value for each row found.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(baseDataFormId);
        DynamicObject[] dynamicObjects = serviceHelper.query("name", new QFilter[]{new QFilter("id", "in", notExistComboItems)}, null, 30);
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long baseDataId = dynamicObject.getLong("id");
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(String.valueOf(baseDataId));
            comboItem.setCaption(new LocaleString(dynamicObject.getLocaleString("name").getLocaleValue()));
            comboItems.add(comboItem);
            defaultValues.add(String.valueOf(baseDataId));
        }
    }

    /**
     * A null permission result yields a filter on an empty id list. Partial permission keeps only
     * permitted admin orgs that are the current version and enabled.
     */
    public QFilter getAdminOrgPermissionFilter(String adminOrgIdFieldName) {
        AuthorizedOrgResult result = IHRCSService.getInstance().getAuthorizedAdminOrgsF7("hdm_probationquery", "47150e89000000ac", "affiliateadminorg");
        if (result == null) {
            return new QFilter(adminOrgIdFieldName, "in", new ArrayList<>());
        }
        if (!result.isHasAllOrgPerm()) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorghr");
            DynamicObject[] orgDys = serviceHelper.query("id", new QFilter[]{new QFilter("id", "in", result.getHasPermOrgs()),
                    new QFilter("iscurrentversion", "=", "1"), new QFilter("enable", "=", "1")});
            // If none of the permitted orgs is current and enabled, the empty-list filter is
            // returned as well.
            if (orgDys.length == 0) {
                return new QFilter(adminOrgIdFieldName, "in", new ArrayList<>());
            }
            return new QFilter(adminOrgIdFieldName, "in", Arrays.stream(orgDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
        }
        // Null signals permission over all admin orgs, and callers must treat it as no
        // restriction.
        return null;
    }

    /**
     * Asks for the current user's permitted orgs. It follows the same null and empty-list rules as
     * the admin-org variant.
     */
    public QFilter getOrgPermissionFilter(String orgIdFieldName) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "hpb",
                "hdm_probationquery", "47150e89000000ac");
        if (result == null) {
            return new QFilter(orgIdFieldName, "in", new ArrayList<>());
        }
        if (!result.hasAllOrgPerm()) {
            return new QFilter(orgIdFieldName, "in", result.getHasPermOrgs());
        }
        return null;
    }

    /**
     * Parses a JSON array of id strings, e.g. ["101","102"] gives [101, 102]. An empty array gives
     * null, so callers treat empty as not selected. A non-array text or a non-string element
     * throws on the cast.
     */
    private List<Long> getMulBaseDataIdSetByStr(String idsStr) {
        JSONArray array = (JSONArray) JSONObject.parse(idsStr);
        if (array == null || array.size() == 0) {
            return null;
        }
        List<Long> ids = new ArrayList<>(array.size());
        array.forEach(idStr -> ids.add(Long.valueOf((String) idStr)));
        return ids;
    }

    // 转正待办任务查询条件
    public QFilter getRegProbationPersonFilters() {
        // Each call builds a new filter, so the variants below can AND onto it without affecting
        // one another.
        QFilter filter = new QFilter("hrpi_empentrel.isprobation", "=", "1");
        filter.and("filetype.erfiletypeassign", "in", new Long[]{LabRelConstants.FILE_TYPE_EMP, LabRelConstants.FILE_TYPE_QUIT});
        filter.and("hrpi_empposorgrel.isprimary", "=", "1");

        filter.and("iscurrentversion", "=", "1");
        filter.and("hrpi_empentrel.iscurrentversion", "=", "1");
        filter.and("hrpi_empposorgrel.iscurrentversion", "=", "1");
        filter.and("hrpi_trialperiod.iscurrentversion", "=", "1");

        // Requires businessstatus and datastatus to be 1, alongside the current-version flags on
        // the four relations above.
        filter.and("businessstatus", "=", "1");
        filter.and("datastatus", "=", "1");
        return filter;
    }

    /**
     * 待转正
     */
    public QFilter getDueRegQFilters(QFilter customFilter) {
        QFilter filter = getRegProbationPersonFilters();
        if (customFilter != null) {
            filter.and(customFilter);
        }
        // Excludes the already-regularized and rejected codes.
        filter.and(new QFilter("hrpi_trialperiod.regstatus", "not in", Lists.newArrayList(RegBusinessStatusEnum.ALREADY_REGED.getCode(),
                RegBusinessStatusEnum.REJECT_REG.getCode())));
        // The date is taken when the method runs, so only preregulardate values up to that moment
        // match.
        filter.and(new QFilter("hrpi_trialperiod.preregulardate", "<=", new Date()));
        return filter;
    }

    /**
     * 转正考核
     */
    public QFilter getRegExamQFilters(QFilter customFilter) {
        // The list filter accepts examstatus 1020 or 1030, while regExamCount counts only 1020.
        QFilter filter = getRegProbationPersonFilters();
        if (customFilter != null) {
            filter.and(customFilter);
        }
        // 代办考核
        filter.and("hrpi_trialperiod.examstatus", "in", new String[]{"1020", "1030"});
        return filter;
    }

    /**
     * 满意度确认
     */
    public QFilter getRegAskQFilters(QFilter customFilter) {
        // The list filter accepts askstatus 1020 or 1030, while regAskCount counts only 1020.
        QFilter filter = getRegProbationPersonFilters();
        if (customFilter != null) {
            filter.and(customFilter);
        }
        // 代办满意度确认
        filter.and("hrpi_trialperiod.askstatus", "in", new String[]{"1020", "1030"});
        return filter;
    }

    /**
     * Counts exactly what getDueRegQFilters selects.
     */
    public int dueRgeCount(QFilter customFilter) {
        QFilter filter = getDueRegQFilters(customFilter);
        return REPOSITORY.count("hspm_regprobationpersonquery", new QFilter[]{filter});
    }

    public int regExamCount(QFilter customFilter) {
        QFilter filter = getRegProbationPersonFilters();
        if (customFilter != null) {
            filter.and(customFilter);
        }
        // 需要考核的
        filter.and("hrpi_trialperiod.examstatus", "=", "1020");
        return REPOSITORY.count("hspm_regprobationpersonquery", new QFilter[]{filter});
    }

    public int regAskCount(QFilter customFilter) {
        QFilter filter = getRegProbationPersonFilters();
        if (customFilter != null) {
            filter.and(customFilter);
        }
        // 需要满意度确认的
        filter.and("hrpi_trialperiod.askstatus", "=", "1020");
        return REPOSITORY.count("hspm_regprobationpersonquery", new QFilter[]{filter});
    }

    public Map<Long, DynamicObject> queryByIds(List<Long> ids, String[] selectProperties) {
        QFilter filter = new QFilter("id", "in", ids);
        DynamicObject[] dys = selectProperties == null || selectProperties.length == 0 ?
                REPOSITORY.loadDynamicObjectArray(new QFilter[]{filter}) : REPOSITORY.query(String.join(",", selectProperties), new QFilter[]{filter});
        if (dys.length == 0) {
            return new HashMap<>(0);
        }
        // Keys rows by id; a repeated id keeps the later row.
        return Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v2));
    }
}
