// Stand-in for the host platform: the remote services of the hlcm app (labour contracts), answering from
// the store's hlcm_contract rows.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class Hlcm {

    private Hlcm() {
    }

    /** The contracts of the persons with the numbers params.empnumber, of the types params.protocoltype. */
    public static Map<String, Object> queryContracts(Map<String, Object> params) {
        List<Map<String, Object>> contracts = new ArrayList<>();
        for (DynamicObject contract : DataStore.query("hlcm_contract", new QFilter[] {new QFilter("person.number", "in", params.get("empnumber")),
                new QFilter("protocoltype", "in", params.get("protocoltype"))}, null, -1)) {
            contracts.add(new LinkedHashMap<>(contract.getValues()));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("contracts", contracts);
        return result;
    }
}
