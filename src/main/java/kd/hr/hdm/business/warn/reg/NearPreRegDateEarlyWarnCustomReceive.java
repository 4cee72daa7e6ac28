/*
 * Chooses the receivers of the warning for one record so that a user is not sent the same notice
 * twice within a send cycle. It reads the receiver map, keyed by person number, that
 * NearPreRegDateEarlyWarnDataSource stores under "receiverMap". Users who already got the notice
 * on every configured channel are dropped. For each kept user it saves one send record per
 * channel, so that a later run within the cycle can recognise them as notified.
 */
package kd.hr.hdm.business.warn.reg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.repository.HpfsNoticeCyConfigRepository;
import kd.hr.hdm.business.repository.HpfsNoticeSendRecordRepository;

/**
 * @Description 临近预转正预警自定义接收人插件
 */
public class NearPreRegDateEarlyWarnCustomReceive implements IEarlyWarnCustomReceiver {

    private static final Log LOGGER = LogFactory.getLog(NearPreRegDateEarlyWarnCustomReceive.class);

    @Override
    public List<Long> getReceiverIds(EarlyWarnContext earlyWarnContext, DynamicObject[] dynamicObjects) {
        LOGGER.info("NearPreRegDateWarnCustomReceive.getReceiverIds start");

        List<Long> userIds = new ArrayList<>();

        if (dynamicObjects.length > 0) {
            Map<String, Set<Long>> receiverUserIdMap = (Map<String, Set<Long>>) earlyWarnContext.getCustomData("receiverMap");

            // A missing or empty map yields no receivers.
            if (receiverUserIdMap == null || receiverUserIdMap.isEmpty()) {
                LOGGER.info("NearPreRegDateWarnCustomReceive.getReceiverIds receiverUserIdMap is empty");
                return userIds;
            }

            // Only the first record is read. Its id, together with the config id, keys the send
            // history below.
            DynamicObject dynamicObject = dynamicObjects[0];
            String number = dynamicObject.getString("person.number");
            Set<Long> receiverUserIdSet = receiverUserIdMap.get(number);
            LOGGER.info("NearPreRegDateWarnCustomReceive.getReceiverIds receiverUserIdSet:{}", receiverUserIdSet);

            if (receiverUserIdSet != null) {
                HpfsNoticeCyConfigRepository configRepository = HpfsNoticeCyConfigRepository.getRepository();
                HpfsNoticeSendRecordRepository recordRepository = HpfsNoticeSendRecordRepository.getRepository();
                DynamicObject sendCycleConfig = configRepository.getNearPreRegDateEarlyWarnNoticeSendCycle();

                Map<Long, Set<String>> userSendNoticeChannelMap = new HashMap<>(16);
                // A cycle of 0 skips the history query, so the map stays empty and no user is
                // dropped as already notified.
                int noticeSendCycle = configRepository.getNoticeSendCycle(sendCycleConfig);
                if (noticeSendCycle != 0) {
                    // The history is limited to type "warning", this config id and this record id.
                    // It gives, for each user, the set of channels already recorded.
                    userSendNoticeChannelMap.putAll(
                            recordRepository.getUserSendCycSendNoticeChannelMap(
                                    receiverUserIdSet,
                                    noticeSendCycle,
                                    "warning",
                                    sendCycleConfig.getLong("id"),
                                    dynamicObject.getLong("id")));
                }

                WarnMessageConfig messageConfig = earlyWarnContext.getWarnSchedule().getMessageConfig();

                // Channels are the send types configured on the warning schedule, reduced to their
                // string values. A user counts as notified only if their history covers all of
                // them.
                Set<String> channels = messageConfig.getSendTypes().stream()
                        .map(WarnMessageSendType::getSendType)
                        .map(WarnMessageSendType.SendType::getValue)
                        .collect(Collectors.toSet());

                List<DynamicObject> noticeSendRecords = new ArrayList<>(16);
                userIds.addAll(
                        receiverUserIdSet.stream().filter(userId -> {
                            Set<String> userSendCycSendNoticeChannels = userSendNoticeChannelMap
                                    .get(userId);

                            // Example: with channels {a, b}, a user whose history holds {a, b} is
                            // dropped. A user with only {a}, or with no entry at all, is kept and
                            // gets records for both a and b.
                            if (userSendCycSendNoticeChannels != null &&
                                    userSendCycSendNoticeChannels.containsAll(channels)) {
                                return false;
                            }

                            // Records are generated inside the filter, so they exist only for kept
                            // users, one per configured channel. With an empty config, users are
                            // still kept but no send record is created.
                            if (!HRObjectUtils.isEmpty(sendCycleConfig)) {
                                channels.forEach(channel -> {
                                    DynamicObject noticeSendRecord = recordRepository
                                            .generateNoticeSendRecord(
                                                    userId,
                                                    channel,
                                                    "warning",
                                                    sendCycleConfig.getLong("id"),
                                                    dynamicObject.getLong("id"));
                                    noticeSendRecords.add(noticeSendRecord);
                                });
                            }

                            return true;
                        }).collect(Collectors.toSet()));

                // All new send records are saved in one call before the ids are returned. The user
                // list is logged only when something was saved.
                if (noticeSendRecords.size() > 0) {
                    recordRepository.save(noticeSendRecords.toArray(new DynamicObject[]{}));
                    LOGGER.info("NearPreRegDateWarnCustomReceive.getReceiverIds userIds:{}", userIds);
                }
            }
        }

        // Collecting through a set means each user id appears at most once in the result.
        return userIds;
    }
}
