/*
 * Declares the part-time bill operations that callers reach through getInstance, which asks
 * ParttimeServiceFactory for the implementation of this interface. The contract covers switching
 * bills between bo IDs and version IDs, looking up job history by position, standard position or
 * job at a date, and building request lists from bills. It also covers resolving leaders, org
 * chargers and superiors by role, plus hooks run before unsubmit and when an audit passes.
 */
package kd.hr.hdm.business.domain.parttime.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hdm.business.domain.parttime.ParttimeServiceFactory;

public interface IParttimeBillService {
    /**
     * This method keeps no reference to the result, so each call returns whatever the factory
     * gives for this interface.
     */
    public static IParttimeBillService getInstance(){
        return ParttimeServiceFactory.getService(IParttimeBillService.class);
    }

    /**
     * Overloaded so that either a single bill or an array of bills can be converted.
     */
    public void changeToBoId(DynamicObject[] dataObject);

    public void changeToBoId(DynamicObject dataObject);

    public void changeBoIdToVId(DynamicObject bill);

    public Map<String, Long> getJobHisOfPosition(Long positionId, Date parstartdate);

    public Map<String, Long> getJobHisOfStdPosition(Long stdPositionId, Date parstartdate);

    public Map<String, Long> getNewHisJob(Long jobId, Date date);

    public void fillTheDarkPosition(DynamicObject[] detailBillData, Map<String, Object> errors);

    public Map<String, Object> dealQuitMessage(Map<String, Object> request);

    public List<Map<String, Object>> createReqList(DynamicObject[] parttimeBillsData);

    public Map<Long, List<Map<String, Object>>> getLeaderByRuleFromHRPI(List<Map<String, Object>> reqList);

    public void beforeValidateUnSubmit(AbstractFormPlugin abs, BeforeDoOperationEventArgs args, String errorName);

    public DynamicObject[] auditPassEvent(DynamicObject[] bills);

    void update(DynamicObject bill);


    List<Long> getOrgChargers(List<Long> orgIds);

    Map<Long, List<Long>> invokeGetSuperiorByRole(List<Long> superiors);
}
