/*
 * Declares the lookup of authorized admin organizations used by getAuthorizedAdminOrgsF7. The
 * implementation comes from ServiceFactory by simple name.
 */
package kd.hr.hdm.business.domain.service.hcrs;

import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hdm.business.domain.service.ServiceFactory;

public interface IHRCSService {

    static IHRCSService getInstance() {
        return ServiceFactory.getService(IHRCSService.class);
    }

    AuthorizedOrgResult getAuthorizedAdminOrgsF7(String entityNumber, String permItemId, String propKey);


}
