// Stand-in for the host platform: the remote services of the hpfs app (person changes), answering from the
// store. "hpfs_perchgcross" rows are the persons that bills in flight hold for their change (billid,
// billsource, status).
package kd.hr.hbp.business.servicehelper.remote;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class Hpfs {

    private Hpfs() {
    }

    /** Sets the status of the bill's cross records; returns how many were changed. */
    public static int updatePersonCrossData(Long billId, String billSource, String status) {
        DynamicObject[] rows = DataStore.query("hpfs_perchgcross", new QFilter[] {new QFilter("billid", "=", billId),
                new QFilter("billsource", "=", billSource)}, null, -1);
        for (DynamicObject row : rows) {
            row.set("status", status);
            DataStore.save("hpfs_perchgcross", row);
        }
        return rows.length;
    }
}
