/*
 * Flattens a transfer bill into a field-to-value map that keeps the order of the field list.
 * Referenced objects can optionally be replaced by their primary keys, so callers get plain
 * values.
 */
package kd.hr.hdm.common.transfer.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 调动单数据转换工具
 */
public final class DyTransferUtil {

    private DyTransferUtil() {
    }

    /**
     * 将单据展开为 字段->值 的映射
     *
     * @param dynamicObject 单据
     * @param properties    逗号分隔的字段，为空时取调动单字段
     * @param refAsId       引用字段是否取其id
     * @return 字段值映射，值为空的字段不放入
     */
    public static Map<String, Object> getPropMap(DynamicObject dynamicObject, String properties, boolean refAsId) {
        Map<String, Object> propMap = new LinkedHashMap<>();
        String fields = properties == null ? TransferPageHelperUtil.QUERYFIELD : properties;
        // Each name is trimmed, so "id, person" works the same as "id,person". A repeated name
        // simply writes the same key again.
        for (String field : fields.split(",")) {
            Object value = dynamicObject.get(field.trim());
            // A reference is swapped for getPkValue() only when refAsId is true; for example,
            // person becomes the person's id. Otherwise the DynamicObject itself is stored.
            if (value instanceof DynamicObject && refAsId) {
                value = ((DynamicObject) value).getPkValue();
            }
            if (value != null) {
                propMap.put(field.trim(), value);
            }
        }
        return propMap;
    }
}
