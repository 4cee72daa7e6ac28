/*
 * Builds and reads reminder send records in "hpfs_noticesendrecord". generateNoticeSendRecord
 * fills a new, unsaved record for one user, channel, type, cycle config and data source, while
 * getUserSendCycSendNoticeChannelMap looks back over the last sendCycle days for records with a
 * given config, data source and type and reports which channels each user was already sent.
 */
package kd.hr.hdm.business.repository;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 提醒发送记录-仓库层
 */
public class HpfsNoticeSendRecordRepository extends HRBaseServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(HpfsNoticeSendRecordRepository.class);

    private static final HpfsNoticeSendRecordRepository REPOSITORY = new HpfsNoticeSendRecordRepository("hpfs_noticesendrecord");

    private static final String NOTICE_CY_CONFIG = "noticecyconfig";
    private static final String DATA_SOURCE_ID = "datasourceid";
    private static final String TYPE = "type";
    private static final String CHANNEL = "channel";
    private static final String USER = "user";
    private static final String USER_ID = "user_id";

    public HpfsNoticeSendRecordRepository(String entityName) {
        super(entityName);
    }

    public static HpfsNoticeSendRecordRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 提醒发送记录
     */
    public DynamicObject generateNoticeSendRecord(Long userId,String channel,String type,Long noticeCyConfigId,Long dataSourceId){
        LOGGER.info("addNoticeSendRecord userIds:{},channels：{}，type:{},noticeCyConfigId:{}",
                userId, channel, type, noticeCyConfigId, dataSourceId);
        // Only builds the record in memory; nothing here saves it, so the caller must persist it.
        DynamicObject noticeSendRecord = REPOSITORY.generateEmptyDynamicObject();
        noticeSendRecord.set(NOTICE_CY_CONFIG, noticeCyConfigId);
        noticeSendRecord.set(DATA_SOURCE_ID, dataSourceId);
        noticeSendRecord.set(TYPE,type);
        noticeSendRecord.set(CHANNEL,channel);
        noticeSendRecord.set(USER, userId);
        // The creator is the user of the current request, not the userId the record is for.
        noticeSendRecord.set("creator", RequestContext.get().getCurrUserId());
        return noticeSendRecord;
    }

    /**
     * 根据入参获取距离最近周期内的用户的渠道
     */
    public Map<Long, Set<String>> getUserSendCycSendNoticeChannelMap(Set<Long> userIds, int sendCycle,String type,Long noticeCyConfigId,Long datasourceId) {
        // Filters on cycle config, data source, type, the given users, and createtime from
        // sendCycle days before now: with sendCycle 7 only records created in the last seven days
        // match, and with 0 the lower bound is the current moment.
        QFilter[] qFilters = new QFilter[]{
                new QFilter(NOTICE_CY_CONFIG,"=",noticeCyConfigId),
                new QFilter(DATA_SOURCE_ID,"=",datasourceId),
                new QFilter(TYPE,"=",type),
                new QFilter(USER, "in", userIds),
                new QFilter("createtime", ">=", HRDateTimeUtils.addDay(new Date(), -sendCycle))
        };
        String fields = String.join(",", CHANNEL, USER);
        DynamicObject[] noticeSendRecords = REPOSITORY.query(fields, qFilters);
        // Records are grouped by user id into sets of channels, so repeats of the same channel
        // collapse; for example records (1, A), (1, B), (1, A), (2, A) give {1=[A, B], 2=[A]}.
        // Users with no record in the window are absent rather than mapped to an empty set.
        return noticeSendRecords.length == 0 ? new HashMap<>() :
                Arrays.stream(noticeSendRecords).collect(Collectors.groupingBy(record -> record.getLong(USER_ID),
                        Collectors.mapping(r -> r.getString(CHANNEL), Collectors.toSet())));
    }

}
