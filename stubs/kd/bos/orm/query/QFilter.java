// Stand-in for the host platform: a filter on rows. and/or change the filter itself and return it;
// the store evaluates it with test(row).
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;

    private final String cp;

    private final Object value;

    /** The filters joined to this one, in order, each with "and" or "or". */
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public QFilter and(QFilter filter) {
        joined.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        joined.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The filter as text, e.g. "(org in [1, 2]) and (enable = 1)". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(").append(property).append(' ').append(cp).append(' ')
                .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append(')');
        for (Object[] join : joined) {
            QFilter other = (QFilter) join[1];
            text.append(' ').append(join[0]).append(' ').append(other.joined.isEmpty() ? other : "(" + other + ")");
        }
        return text.toString();
    }

    /** Whether the row matches this filter and the ones joined to it. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] join : joined) {
            boolean other = ((QFilter) join[1]).test(row);
            result = "and".equals(join[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        Object left = property.matches("-?\\d+") ? property : row.get(property);
        switch (cp) {
            case "=":
                return same(left, value);
            case "!=":
            case "<>":
                return !same(left, value);
            case "in":
                return values().stream().anyMatch(one -> same(left, one));
            case "not in":
                return values().stream().noneMatch(one -> same(left, one));
            case "<=":
                return bothPresent(left) && compare(left, value) <= 0;
            case ">=":
                return bothPresent(left) && compare(left, value) >= 0;
            case "<":
                return bothPresent(left) && compare(left, value) < 0;
            case ">":
                return bothPresent(left) && compare(left, value) > 0;
            case "is null":
                return normalize(left) == null;
            default:
                throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    /** A comparison with a missing side matches nothing. */
    private boolean bothPresent(Object left) {
        return normalize(left) != null && normalize(value) != null;
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    /** Equality across the value kinds the code mixes: numbers, digit text, "1"/"0" and booleans, ids and rows. */
    public static boolean same(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            Object other = a == null ? b : a;
            return other == null || isZero(other);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return toBoolean(a) == toBoolean(b);
        }
        if (a instanceof Date || b instanceof Date) {
            Date left2 = DynamicObject.toDate(a);
            Date right2 = DynamicObject.toDate(b);
            return left2 != null && right2 != null && left2.getTime() == right2.getTime();
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y) == 0;
        }
        return a.toString().equals(b.toString());
    }

    public static int compare(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = DynamicObject.toDate(a);
            Date y = DynamicObject.toDate(b);
            return x == null || y == null ? -1 : x.compareTo(y);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof LocaleString || value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static boolean isZero(Object value) {
        BigDecimal number = number(value);
        return number != null ? number.signum() == 0 : "".equals(value) || Boolean.FALSE.equals(value);
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) value);
        }
        return null;
    }
}
