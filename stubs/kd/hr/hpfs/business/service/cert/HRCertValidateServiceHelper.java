// Stand-in for the host platform: the licence server's check of persons. No licence server is here, so
// it always refuses: no person is licensed (an empty map), whatever the input.
package kd.hr.hpfs.business.service.cert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRCertValidateServiceHelper {

    /** Person id to licence info ({status, name, number}); always empty here, i.e. refused. */
    public static Map<Long, Map<String, Object>> checkPersonLicenses(List<Long> personIds) {
        return new HashMap<>();
    }
}
