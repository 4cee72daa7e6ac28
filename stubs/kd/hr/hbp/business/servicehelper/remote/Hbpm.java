// Stand-in for the host platform: the remote services of the hbpm app (positions "hbpm_positionhr" and
// standard positions "hbpm_stposition", versioned as BaseData says), answering from the store.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class Hbpm {

    private static final String POSITION = "hbpm_positionhr";

    private static final String STD_POSITION = "hbpm_stposition";

    private Hbpm() {
    }

    /** The versions of these positions valid on the date: {data: {hisdata: [version]}}. */
    public static Map<String, Object> queryPositionHis(List<Long> boids, Date date) {
        return data(Collections.singletonMap("hisdata", BaseData.infos(BaseData.ofBoids(POSITION, boids, date))));
    }

    /** The position versions with these version ids: {data: {hisdata: [version]}}. */
    public static Map<String, Object> queryPositionHisByVid(List<Long> vids) {
        return data(Collections.singletonMap("hisdata",
                BaseData.infos(new ArrayList<>(List.of(DataStore.query(POSITION, new QFilter[] {new QFilter("id", "in", vids)}, "id", -1))))));
    }

    /** The position versions with these numbers valid on the date: {data: [version]}. */
    public static Map<String, Object> queryPositionHisByNumber(List<String> numbers, Date date) {
        return data(BaseData.infos(BaseData.at(POSITION, "number", numbers, date)));
    }

    /** The versions of these standard positions valid on the date: {data: [version]}. */
    public static Map<String, Object> queryStandardPosition(List<Long> boids, Date date) {
        return data(BaseData.infos(BaseData.ofBoids(STD_POSITION, boids, date)));
    }

    /** The standard position versions with these numbers valid on the date: {data: [version]}. */
    public static Map<String, Object> queryStandardPositionByNumber(List<String> numbers, Date date) {
        return data(BaseData.infos(BaseData.at(STD_POSITION, "number", numbers, date)));
    }

    /**
     * The hidden position of each {job, adminorg}: the current hidden ("isdark" 1) position of that job in that
     * org, or a new one. {success, data: [the request with "position"]}; a job with no current version fails
     * the whole call (success false, message).
     */
    public static Map<String, Object> addDarkPositionByJob(List<Map<String, Object>> requests) {
        return addDark(requests, "job", "hbjm_jobhr");
    }

    /** The same for each {stposition, adminorg}: a hidden position of that standard position in that org. */
    public static Map<String, Object> addDarkPosition(List<Map<String, Object>> requests) {
        return addDark(requests, "stposition", STD_POSITION);
    }

    /** Enables the hidden positions of the requests {position}: {success, data: requests}. */
    public static Map<String, Object> enableDarkPosition(List<Map<String, Object>> requests) {
        return setEnable(requests, "1");
    }

    /** Disables the hidden positions of the requests {position}: {success, data: requests}. */
    public static Map<String, Object> disableDarkPosition(List<Map<String, Object>> requests) {
        return setEnable(requests, "0");
    }

    private static Map<String, Object> setEnable(List<Map<String, Object>> requests, String enable) {
        for (Map<String, Object> request : requests) {
            for (DynamicObject position : DataStore.query(POSITION, new QFilter[] {new QFilter("id", "=", request.get("position")),
                    new QFilter("isdark", "=", "1")}, "id", 1)) {
                position.set("enable", enable);
                DataStore.save(POSITION, position);
            }
        }
        Map<String, Object> result = data(requests);
        result.put("success", true);
        return result;
    }

    private static Map<String, Object> addDark(List<Map<String, Object>> requests, String field, String entity) {
        List<DynamicObject> sources = new ArrayList<>();
        for (Map<String, Object> request : requests) {
            List<DynamicObject> source = BaseData.ofBoids(entity, Collections.singletonList(toLong(request.get(field))), null);
            if (source.isEmpty()) {
                Map<String, Object> failed = new LinkedHashMap<>();
                failed.put("success", false);
                failed.put("message", "no " + field + " " + request.get(field));
                return failed;
            }
            sources.add(source.get(0));
        }
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Map<String, Object> request : requests) {
            DynamicObject[] dark = DataStore.query(POSITION, new QFilter[] {new QFilter("isdark", "=", "1"), new QFilter(field, "=", request.get(field)),
                    new QFilter("adminorg", "=", request.get("adminorg")), new QFilter("iscurrentversion", "=", "1")}, "id", 1);
            DynamicObject position = dark.length > 0 ? dark[0] : DataStore.newRow(POSITION);
            if (dark.length == 0) {
                position.set("id", DataStore.nextId());
                position.set("boid", position.getLong("id"));
                position.set("number", "DARK-" + position.getLong("id"));
                position.set("name", sources.get(answers.size()).getString("name"));
                position.set(field, request.get(field));
                position.set("adminorg", request.get("adminorg"));
                position.set("isdark", "1");
                position.set("enable", "1");
                position.set("iscurrentversion", "1");
                DataStore.save(POSITION, position);
            }
            Map<String, Object> answer = new LinkedHashMap<>(request);
            answer.put("position", position.getLong("id"));
            answers.add(answer);
        }
        Map<String, Object> result = data(answers);
        result.put("success", true);
        return result;
    }

    /** The job level and grade ranges and schemes of these positions: {data: {boid: the version valid on the date}}. */
    public static Map<String, Object> queryJobLevelGradeRangeAndScmByPositionVersion(List<Long> boids, Date date) {
        return ranges(POSITION, boids, date);
    }

    /** The same for standard positions. */
    public static Map<String, Object> queryJobLevelGradeRangeAndScmByStdPositionVersion(List<Long> boids, Date date) {
        return ranges(STD_POSITION, boids, date);
    }

    private static Map<String, Object> ranges(String entity, List<Long> boids, Date date) {
        Map<Long, Object> ranges = new LinkedHashMap<>();
        BaseData.ofBoids(entity, boids, date).forEach(version -> ranges.put(BaseData.boid(version), BaseData.info(version)));
        return data(ranges);
    }

    private static long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }

    private static Map<String, Object> data(Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("data", data);
        return result;
    }
}
