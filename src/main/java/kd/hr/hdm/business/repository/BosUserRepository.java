/*
 * Wraps the "bos_user" entity in one static repository and looks users up by number, returning
 * either fully loaded objects or only the chosen properties.
 */
package kd.hr.hdm.business.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 系统用户仓库层
 */
public class BosUserRepository extends HRBaseServiceHelper {

    private static final BosUserRepository REPOSITORY = new BosUserRepository("bos_user");

    public BosUserRepository(String entityName) {
        super(entityName);
    }

    public static BosUserRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 根据编号查询
     * @param numbers 编号列表
     * @return 用户信息
     */
    public DynamicObject[] queryByNumbers(Set<String> numbers, String[] selectProperties) {
        // With no properties given (null or an empty array), loadDynamicObjectArray is used with
        // the same filter; otherwise the names are joined with commas and passed to query.
        QFilter[] filters = {new QFilter("number", "in", numbers)};
        return (selectProperties == null || selectProperties.length == 0) ?
            REPOSITORY.loadDynamicObjectArray(filters) :
            REPOSITORY.query(String.join(",", selectProperties), filters);
    }

}
