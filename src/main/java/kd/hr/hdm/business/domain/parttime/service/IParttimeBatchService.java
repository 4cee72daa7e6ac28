/*
 * Declares the batch part-time operations: reading one record by batch ID, querying with filters,
 * updating, and a check run on a form before a delete. getInstance resolves the implementation
 * through ParttimeServiceFactory using this interface's class.
 */
package kd.hr.hdm.business.domain.parttime.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.parttime.ParttimeServiceFactory;

public interface IParttimeBatchService {
    public static IParttimeBatchService getInstance(){
        return ParttimeServiceFactory.getService(IParttimeBatchService.class);
    }

    public DynamicObject queryOne(String fieldKeys, long batchId);

    public DynamicObject[] query(String queryBlockFieldKeys, QFilter[] qFilter);

    public void update(DynamicObject dynamicObject);

    public void beforeValidateDelete(AbstractFormPlugin abs, BeforeDoOperationEventArgs args, String errorName);
}
