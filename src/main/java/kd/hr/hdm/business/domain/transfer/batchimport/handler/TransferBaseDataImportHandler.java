/*
 * Converts base data codes in one imported column of transfer rows into ids in three passes driven
 * by the import framework. cacheNumnbers collects each row's code into a shared set.
 * listAllIdByNumber then resolves the whole set in one lookup into numberIdMap. number2Id finally
 * rewrites each row from that map. The calls must come in this order, because number2Id only reads
 * the map that the batch step fills. Subclasses choose the column, an optional post pattern filter
 * and an optional scope column, and may replace the lookup.
 */
package kd.hr.hdm.business.domain.transfer.batchimport.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.common.batch.AbstractImportHandler;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.common.batch.JsonObjectUtil;

/**
 * 调动导入基础资料处理器：缓存各行的编码，一次查询编码对应的id，再逐行把编码换成id（字段及 字段_no），无匹配的行记校验信息
 */
public abstract class TransferBaseDataImportHandler extends AbstractImportHandler {

    private static final Log LOGGER = LogFactory.getLog(TransferBaseDataImportHandler.class);

    /**
     * 导入字段，如 aposition
     */
    private final String field;

    /**
     * 只转换该任岗模式（postpattern）的行，为空时不限
     */
    private final String postPattern;

    /**
     * This is the validation key for a row's unmatched-code message. The same key and message are
     * used for every coded row when the batch lookup throws.
     */
    private final String errorKey;

    private final String errorMsg;

    /**
     * 按实体查询时的实体编码
     */
    private final String entity;

    /**
     * 编码只在所属方案内唯一时，行上方案的字段，如 ajobgradescm（实体上为去掉前缀 a 的 jobgradescm）
     */
    private final String scopeField;

    /**
     * Codes collected from all rows. A set is used so that a code appearing on many rows, or under
     * several schemes, is queried only once.
     */
    private final Set<String> numbers = new HashSet<>();

    /**
     * 编码（有方案时为 方案id#编码） -> id
     */
    private Map<String, Long> numberIdMap = new HashMap<>();

    protected TransferBaseDataImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO, String field, String postPattern,
                                            String errorKey, String errorMsg) {
        // This short form passes no entity and no scope. Handlers that use it, such as
        // OrgImportHandler and PositionImportHandler, override queryIdByNumber instead of using
        // the entity query.
        this(entryImportNumberToIdBO, field, postPattern, errorKey, errorMsg, null, null);
    }

    protected TransferBaseDataImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO, String field, String postPattern,
                                            String errorKey, String errorMsg, String entity, String scopeField) {
        super(entryImportNumberToIdBO);
        this.field = field;
        this.postPattern = postPattern;
        this.errorKey = errorKey;
        this.errorMsg = errorMsg;
        this.entity = entity;
        this.scopeField = scopeField;
    }

    @Override
    public void cacheNumnbers(EntryImportWrapper entryImportWrapper) {
        // A row that is filtered out by post pattern, or that has no code to convert, gives null
        // and adds nothing.
        String number = getNumber(entryImportWrapper.getJsonObject());
        if (number != null) {
            numbers.add(number);
        }
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        // The returned function makes one lookup for all cached codes. It hands the same row list
        // back, changed only by any error marks.
        return importSource -> {
            try {
                // With no cached codes the query is skipped and numberIdMap stays empty. number2Id
                // then returns early on every row because getNumber gives null.
                if (!numbers.isEmpty()) {
                    numberIdMap = queryIdByNumber(new ArrayList<>(numbers));
                }
            } catch (Exception exception) {
                LOGGER.error("TransferBaseDataImportHandler listAllIdByNumber error, field: " + field, exception);
                // After a failure numberIdMap keeps its previous contents, which are empty on the
                // first run. Each row that carries a code is marked here; its later lookup in
                // number2Id also misses.
                importSource.stream().filter(temp -> getNumber(temp.getJsonObject()) != null)
                        .forEach(temp -> temp.setCompleteValidResult(errorKey, errorMsg));
            }
            return importSource;
        };
    }

    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        JSONObject importSource = entryImportWrapper.getJsonObject();
        String number = getNumber(importSource);
        if (number == null) {
            return;
        }
        // Example with scopeField ajoblevelscm: a row with scheme id 1001 and code L3 looks up key
        // 1001#L3. It matches only a record returned with scheme 1001 and number L3, so the same
        // code under another scheme gets no id.
        Long id = numberIdMap.get(scopeField == null ? number : getJsonBaseDataDyId(importSource, scopeField) + "#" + number);
        if (id == null) {
            // An unmatched code marks the row and leaves the column's code as it was.
            entryImportWrapper.setCompleteValidResult(errorKey, errorMsg);
            return;
        }
        // The column's code is replaced by an id object, and the code itself is kept in the
        // field_no column, for example aorg_no.
        importSource.put(field, JsonObjectUtil.genJSONObject.apply(id));
        importSource.put(field + "_no", number);
    }

    /**
     * 按编码查询启用的基础资料：编码（有方案时为 方案id#编码） -> id；默认查询实体，查外部服务的处理器覆盖
     */
    protected Map<String, Long> queryIdByNumber(List<String> numberList) {
        // Drops the leading a, so ajoblevelscm becomes joblevelscm, the entity's scheme property.
        // That property is also selected so the key can be built from it.
        String scopeProp = scopeField == null ? null : scopeField.substring(1);
        Map<String, Long> idMap = new HashMap<>();
        // Only records with enable = 1 are returned, so a disabled code leaves its row unmatched.
        for (DynamicObject dy : new HRBaseServiceHelper(entity).query(scopeProp == null ? "id,number" : "id,number," + scopeProp,
                new QFilter[]{new QFilter("number", "in", numberList), new QFilter("enable", "=", "1")})) {
            // Keys must take the same form number2Id builds: the plain number without scope, or
            // schemeId#number with scope. If two records produce the same key, put keeps the later
            // one.
            idMap.put(scopeProp == null ? dy.getString("number") : dy.getLong(scopeProp) + "#" + dy.getString("number"), dy.getLong("id"));
        }
        return idMap;
    }

    /**
     * 本行该字段待转换的编码，任岗模式不符、未填或已是id时为null
     */
    private String getNumber(JSONObject importSource) {
        // A non-null postPattern skips any row whose postpattern text differs, including rows with
        // no postpattern at all.
        if (postPattern != null && !postPattern.equals(importSource.getString("postpattern"))) {
            return null;
        }
        return getJsonBaseDataDyNumber(importSource, field);
    }

    /**
     * Returns the handler's own map, not a copy. It is empty until the batch lookup has succeeded.
     */
    public Map<String, Long> getNumberIdMap() {
        return numberIdMap;
    }
}
