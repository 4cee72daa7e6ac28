/*
 * Fills registration entry rows with data from their linked hspm_ermanfile records, for both save
 * and import. The ermanfile ids of all rows are gathered once, loaded in a single query that also
 * applies the QFilterUtil.getInitStatusFinish filter, and indexed by id. Each row then copies
 * dependency type, labor relation type, organisations, employee group, admin org, person and
 * managing scope from its record. The save entry point also sets both entry status fields.
 */
package kd.hr.hdm.business.application.reg.service.impl;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.reg.service.IBatchRegService;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.sdk.hr.hspm.common.utils.QFilterUtil;

/**
 * hdm-business-application
 * <p>批量登记接口实现</p>
 */
public class BatchRegServiceImpl implements IBatchRegService {

    @Override
    public void fillDynamicObjectCollection4Save(DynamicObjectCollection entryEntity) {
        fillDynamicObjectCollection(entryEntity, true);
    }

    @Override
    public void fillDynamicObjectCollection4Import(DynamicObjectCollection entryEntity) {
        fillDynamicObjectCollection(entryEntity, false);
    }

    public void fillDynamicObjectCollection(DynamicObjectCollection entryEntity, boolean isSave){
        //填充字段数据  关联人员档案的人员任职经历信息数据
        Set<Long> ermanFileIds = entryEntity.stream().map(temp -> temp.getLong("ermanfile.id")).collect(Collectors.toSet());
        //人员任职经历信息查询数据
        String properties= "id,name,org,affiliateadminorg,empgroup,empposrel,person,employee,cmpemp,dependencytype,empentrel";
        QFilter qFilter = new QFilter("id", "in", ermanFileIds);
        qFilter.and(QFilterUtil.getInitStatusFinish());
        DynamicObject[] ermanFileDys = IHRPIService.getInstance().listFieldsFilterInfo(properties, qFilter, "hspm_ermanfile");

        Map<Long, DynamicObject> ermanFileInfoMap = Maps.newHashMapWithExpectedSize(ermanFileDys.length);
        for (DynamicObject ermanFileDy : ermanFileDys) {
            ermanFileInfoMap.put(ermanFileDy.getLong("id"), ermanFileDy);
        }
        entryEntity.forEach(dy->{
            long ermanFileId = dy.getLong("ermanfile.id");
            DynamicObject ermanFileDy = ermanFileInfoMap.get(ermanFileId);
            // A row whose ermanfile is not returned, for example because it fails the status
            // filter, is left unchanged.
            if(HRObjectUtils.isEmpty(ermanFileDy)){
                return;
            }
            dy.set("bdependencytype", ermanFileDy.get("dependencytype"));
            dy.set("laborreltype",ermanFileDy.get("empentrel.laborreltype"));
            dy.set("bhrbu",ermanFileDy.get("org"));
            dy.set("baffiliateadminorg", ermanFileDy.get("affiliateadminorg"));
            dy.set("bempgroup",ermanFileDy.get("empgroup"));
            dy.set("badminorg",ermanFileDy.get("empposrel.adminorg"));
            dy.set("person", ermanFileDy.get("person"));
            dy.set("cmpemp", ermanFileDy.get("cmpemp.managingscope"));
            // Only the save path sets entrybillstatus and entryauditstatus to "A"; import leaves
            // both as they are.
            if(isSave){
                dy.set("entrybillstatus", "A");
                dy.set("entryauditstatus","A");
            }
        });
    }
}
