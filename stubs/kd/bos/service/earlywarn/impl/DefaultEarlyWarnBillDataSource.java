// Stand-in for the host platform: the default early-warning data source: the rows of the data-source
// entity that match all the schedule's filters.
package kd.bos.service.earlywarn.impl;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class DefaultEarlyWarnBillDataSource {

    public DynamicObjectCollection getData(String dataSource, List<QFilter> filterList, EarlyWarnContext context) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(DataStore.query(dataSource, filterList.toArray(new QFilter[0]), null, -1)));
        return rows;
    }
}
