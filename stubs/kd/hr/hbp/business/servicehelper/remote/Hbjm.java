// Stand-in for the host platform: the remote services of the hbjm app (jobs "hbjm_jobhr", versioned as
// BaseData says; a job's class "jobclass" has a "longname", its schemes are "jobgradescm"/"joblevelscm"),
// answering from the store.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class Hbjm {

    private static final String JOB = "hbjm_jobhr";

    private Hbjm() {
    }

    /** The versions of these jobs valid on the date: {data: [version]}. */
    public static Map<String, Object> selectJobHisinfo(List<Long> boids, Date date) {
        return data(BaseData.infos(BaseData.ofBoids(JOB, boids, date)));
    }

    /** For each job and each of its dates, the version valid then: {data: {boid: [version]}}. */
    public static Map<String, Object> selectJobHisVersionInfo(Map<Long, List<Date>> jobDates) {
        Map<Long, List<Map<String, Object>>> versions = new LinkedHashMap<>();
        jobDates.forEach((job, dates) -> {
            Long boid = Long.valueOf(String.valueOf(job));
            List<Map<String, Object>> ofJob = new ArrayList<>();
            dates.forEach(date -> ofJob.addAll(BaseData.infos(BaseData.ofBoids(JOB, Collections.singletonList(boid), date))));
            versions.put(boid, ofJob);
        });
        return data(versions);
    }

    /** The job versions with these numbers valid on the date (current ones when null): {data: DynamicObjectCollection}. */
    public static Map<String, Object> queryJobHisSimpleInfo(List<String> numbers, Date date) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject row : BaseData.at(JOB, "number", numbers, date)) {
            row.set("boid", BaseData.boid(row));
            rows.add(row);
        }
        return data(rows);
    }

    /** Job to {jobGradeScmId} of its version valid on the date. */
    public static Map<Long, Map<String, Object>> getJobGradeRangeByJobId(List<Long> boids, Date date) {
        return scheme(boids, date, "jobgradescm", "jobGradeScmId");
    }

    /** Job to {jobLevelScmId} of its version valid on the date. */
    public static Map<Long, Map<String, Object>> getJobLevelRangeByJobId(List<Long> boids, Date date) {
        return scheme(boids, date, "joblevelscm", "jobLevelScmId");
    }

    /** Job to the long name of its class, as of the date. */
    public static Map<Long, String> getJobClassLongNameByJobAndBsed(List<Long> boids, Date date) {
        Map<Long, String> names = new LinkedHashMap<>();
        BaseData.ofBoids(JOB, boids, date).forEach(row -> names.put(BaseData.boid(row), row.getString("jobclass.longname")));
        return names;
    }

    private static Map<Long, Map<String, Object>> scheme(List<Long> boids, Date date, String field, String key) {
        Map<Long, Map<String, Object>> schemes = new LinkedHashMap<>();
        BaseData.ofBoids(JOB, boids, date).forEach(row -> schemes.put(BaseData.boid(row), Collections.singletonMap(key, row.getLong(field))));
        return schemes;
    }

    private static Map<String, Object> data(Object data) {
        return Collections.singletonMap("data", data);
    }
}
