/*
 * Declares contract lookups by one or many employee numbers, with getInstance resolving the
 * implementation through ServiceFactory.
 */
package kd.hr.hdm.business.domain.service.hlcm;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.service.ServiceFactory;

public interface IHLCMService {

    static IHLCMService getInstance() {
        return ServiceFactory.getService(IHLCMService.class);
    }

    Map<String,Object> queryContractByEmpNumber(String empNumber);

    List<Map<String,Object>> queryContractByEmpNumbers(List<String> empNumber);
}
