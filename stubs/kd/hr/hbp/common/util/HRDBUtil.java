// Stand-in for the host platform: runs an "update t_X set fA = ? where fB = ? [and fC = ?]" statement on the
// in-memory store, once per parameter row: table t_X is entity X, column fXid is reference X (fX when the
// entity has no such reference), fX is field X. Any other statement is refused.
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRDBUtil {

    private static final Pattern UPDATE = Pattern.compile("update\\s+t_(\\w+)\\s+set\\s+(\\w+)\\s*=\\s*\\?\\s+where\\s+(.+)",
            Pattern.CASE_INSENSITIVE);

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        Matcher matcher = UPDATE.matcher(sql.trim());
        if (!matcher.matches()) {
            throw new UnsupportedOperationException("SQL not supported by the stand-in: " + sql);
        }
        String entity = matcher.group(1);
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        String target = field(type, matcher.group(2));
        List<String> conditions = new ArrayList<>();
        for (String condition : matcher.group(3).split("(?i)\\s+and\\s+")) {
            conditions.add(field(type, condition.replaceAll("\\s*=\\s*\\?\\s*$", "").trim()));
        }
        int[] counts = new int[paramsList.size()];
        for (int i = 0; i < paramsList.size(); i++) {
            Object[] params = paramsList.get(i);
            QFilter[] filters = new QFilter[conditions.size()];
            for (int j = 0; j < conditions.size(); j++) {
                filters[j] = new QFilter(conditions.get(j), "=", params[j + 1]);
            }
            for (DynamicObject row : DataStore.query(entity, filters, null, -1)) {
                row.set(target, params[0]);
                DataStore.save(entity, row);
                counts[i]++;
            }
        }
        return counts;
    }

    private static String field(MainEntityType type, String column) {
        String name = column.toLowerCase().substring(1);
        String ref = name.endsWith("id") ? name.substring(0, name.length() - 2) : null;
        return ref != null && type.getRefEntity(ref) != null ? ref : name;
    }
}
