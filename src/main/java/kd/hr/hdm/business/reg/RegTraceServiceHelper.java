/*
 * Writes one probation trace per employee in a single save, all stamped with the same operator,
 * type and creation time.
 */
package kd.hr.hdm.business.reg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.reg.domain.repository.database.RegTraceRepository;

/**
 * 转正轨迹帮助类
 */
public class RegTraceServiceHelper {

    private RegTraceServiceHelper() {
    }

    /**
     * 为每个员工写一条转正轨迹
     * @param employeeIds 员工id
     * @param personIds 人员id，与员工id一一对应
     * @param userId 操作人
     * @param type 轨迹类型
     */
    public static void logBatchRegular(List<Long> employeeIds, List<Long> personIds, Long userId, String type) {
        List<DynamicObject> traces = new ArrayList<>(employeeIds.size());
        // Captured once so every trace in the batch shares one creation time.
        Date now = new Date();
        // employeeIds and personIds are paired by index; a shorter personIds makes get throw
        // IndexOutOfBoundsException.
        for (int index = 0; index < employeeIds.size(); index++) {
            DynamicObject trace = RegTraceRepository.getInstance().generateEmptyDynamicObject();
            trace.set("bemployee", employeeIds.get(index));
            trace.set("person", personIds.get(index));
            trace.set("type", type);
            trace.set("creator", userId);
            trace.set("createtime", now);
            traces.add(trace);
        }
        RegTraceRepository.getInstance().save(traces.toArray(new DynamicObject[0]));
    }
}
