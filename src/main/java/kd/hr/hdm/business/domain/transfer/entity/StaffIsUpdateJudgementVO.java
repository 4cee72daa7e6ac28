/*
 * Decides whether a transfer change touches a tracked field by comparing a before entity with an
 * after state and setting a single boolean. Each constructor does all the work. The model variant
 * checks the before entity's arealityorg, arealityjob, arealityposition and realitydate against
 * the model's aorg, ajob, aposition and realitydate, then the dimension fields from
 * TransferStaffService. The entity variant walks getDimensionSet(). Both pass each field to
 * isUpdate(before, after, field), stop testing once a change is found, and expose the outcome
 * through isUpdate().
 */
package kd.hr.hdm.business.domain.transfer.entity;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

import org.apache.commons.lang3.time.DateUtils;

public class StaffIsUpdateJudgementVO {
    private final Log LOGGER = LogFactory.getLog(StaffIsUpdateJudgementVO.class);
    private DynamicObject before;
    private IDataModel model;
    private DynamicObject after;
    /**
     * These fields are always added to the dimension set in getDimensionSet(), so the entity
     * constructor checks them even when no dimensions are configured.
     */
    List<String> mvpField = Arrays.asList("arealityorg", "realitydate", "arealityjob", "arealityposition");
    private boolean isUpdate = false;

    public StaffIsUpdateJudgementVO(DynamicObject before, IDataModel model) {
        this.before = before;
        this.model = model;
        this.after = model.getDataEntity();
        DynamicObject beforeOrg = before.getDynamicObject("arealityorg");
        DynamicObject beforeJob = before.getDynamicObject("arealityjob");
        DynamicObject beforePosition = before.getDynamicObject("arealityposition");
        Date beforeRealitydate = before.getDate("realitydate");
        DynamicObject afterOrg = (DynamicObject) model.getValue("aorg");
        DynamicObject afterJob = (DynamicObject) model.getValue("ajob");
        DynamicObject afterPosition = (DynamicObject) model.getValue("aposition");
        Date afterRealitydate = (Date) model.getValue("realitydate");
        if (!Objects.equals(Long.valueOf(beforeOrg.getLong("id")), Long.valueOf(afterOrg.getLong("id")))) {
            this.isUpdate = true;
        }
        // A missing job or position counts as id 0, so null on both sides is no change, but null
        // against a real id is a change. Each later check runs only while no change has been found
        // yet.
        long beforeJobId = beforeJob == null ? 0L : beforeJob.getLong("id");
        long afterJobId = afterJob == null ? 0L : afterJob.getLong("id");
        if (!this.isUpdate && beforeJobId != afterJobId) {
            this.isUpdate = true;
        }
        long beforePositionId = beforePosition == null ? 0L : beforePosition.getLong("id");
        long afterPositionId = afterPosition == null ? 0L : afterPosition.getLong("id");
        if (!this.isUpdate && beforePositionId != afterPositionId) {
            this.isUpdate = true;
        }
        // The dates are compared as strings built by TransferCommonUtil.formatDate, so only the
        // parts of the date that formatter keeps can count as a change.
        if (!this.isUpdate && !TransferCommonUtil.formatDate.apply(beforeRealitydate).equals(TransferCommonUtil.formatDate.apply(afterRealitydate))) {
            this.isUpdate = true;
        }
        List<Map<String, String>> dimension = TransferStaffService.getInstance().queryStaffDynamicdimension();
        // With no configured dimensions, the result rests on the four checks above alone.
        if (dimension == null || dimension.isEmpty()) {
            return;
        }
        dimension.stream().forEach(item -> {
            String field = item.get("mapfield");
            // Each dimension field is read under the same name from the before entity and from the
            // model's data entity.
            if (!this.isUpdate && HRStringUtils.isNotEmpty(field) && isUpdate(before, this.after, field)) {
                this.isUpdate = true;
            }
        });
    }

    /**
     * Compares the configured dimension fields plus mvpField. Unlike the model constructor, both
     * sides are read with the same property names. As there, an empty mapfield is skipped.
     */
    public StaffIsUpdateJudgementVO(DynamicObject before, DynamicObject after) {
        this.before = before;
        this.after = after;
        getDimensionSet().forEach(field -> {
            if (!this.isUpdate && HRStringUtils.isNotEmpty(field) && isUpdate(before, after, field)) {
                this.isUpdate = true;
            }
        });
    }

    public boolean isUpdate() {
        return this.isUpdate;
    }

    /**
     * Reports whether one field differs between two entities. The property map is keyed by
     * property name of the after entity's type, and the later property wins on a name clash. A
     * dotted field passes the first check when its first segment exists on the after entity. A
     * field the ORM cannot read is logged and treated as unchanged, and two empty values are also
     * unchanged.
     */
    public boolean isUpdate(DynamicObject before, DynamicObject after, String field) {
        Map<String, IDataEntityProperty> propertyMap;
        Object oldValue;
        Object newValue;
        propertyMap = after.getDataEntityType().getProperties().stream().collect(Collectors.toMap(IMetadata::getName, property -> {
            return property;
        }, (earlier, later) -> {
            return later;
        }));
        if (!after.containsProperty(field.split("\\.")[0])) {
            return false;
        }
        try {
            oldValue = before.get(field);
            newValue = after.get(field);
        } catch (ORMDesignException exception) {
            this.LOGGER.error("StaffIsUpdateJudgementVO.isUpdate invalid mapField", exception);
            return false;
        }
        if (ObjectUtils.isEmpty(oldValue) && ObjectUtils.isEmpty(newValue)) {
            return false;
        }
        IDataEntityProperty property = propertyMap.get(field);
        if (property instanceof BasedataProp) {
            // A null base data value is replaced by 0L before the emptiness and type checks below.
            oldValue = oldValue == null ? 0L : oldValue;
            newValue = newValue == null ? 0L : newValue;
        }
        String fieldDyIdName = field + ".id";
        // A change is found when only one side is empty, when base data or DynamicObject ids under
        // field.id differ, when dates fall on different days, or when String or Integer values
        // differ. The type is taken from the before value, so other types count as unchanged
        // unless emptiness differs. For example, 09:00 and 18:00 on the same day give no change.
        return (ObjectUtils.isEmpty(oldValue) ^ ObjectUtils.isEmpty(newValue)) || (((oldValue instanceof DynamicObject) || (property instanceof BasedataProp)) && before.getLong(fieldDyIdName) != after.getLong(fieldDyIdName)) || ((oldValue instanceof Date) && !DateUtils.isSameDay(before.getDate(field), after.getDate(field))) || (((oldValue instanceof String) && !HRStringUtils.equals(before.getString(field), after.getString(field))) || ((oldValue instanceof Integer) && before.getInt(field) != after.getInt(field)));
    }

    public DynamicObject getBefore() {
        return this.before;
    }

    public IDataModel getModel() {
        return this.model;
    }

    public DynamicObject getAfter() {
        return this.after;
    }

    public List<String> getMvpField() {
        return this.mvpField;
    }

    /**
     * Queries the dimensions on every call and collects each mapfield, including empty ones, which
     * the constructor skips. It then adds mvpField, and the HashSet drops duplicates, so a field
     * appearing in both places is checked once.
     */
    public final Set<String> getDimensionSet() {
        List<Map<String, String>> dimension = TransferStaffService.getInstance().queryStaffDynamicdimension();
        Set<String> dimensionSet = new HashSet<>(16);
        if (dimension != null && !dimension.isEmpty()) {
            dimension.stream().forEach(item -> {
                dimensionSet.add(item.get("mapfield"));
            });
        }
        dimensionSet.addAll(this.mvpField);
        return dimensionSet;
    }

    public void setBefore(DynamicObject before) {
        this.before = before;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    public void setAfter(DynamicObject after) {
        this.after = after;
    }

    public void setMvpField(List<String> mvpField) {
        this.mvpField = mvpField;
    }

    /**
     * Overrides the value the constructor computed.
     */
    public void setUpdate(boolean update) {
        this.isUpdate = update;
    }
}
