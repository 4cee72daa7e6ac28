/*
 * Builds, for a collection of employee rows, a map from each primary employment-file number to the
 * set of user ids that should receive a probation early-warning message. Person numbers are
 * handled in slices of 500. Each slice is resolved to primary employment files, and their card
 * fields are read. Receiver person numbers are then gathered from superior info, charge info,
 * tutors and the file number itself, as the four flags select. All numbers gathered for a slice
 * are looked up as users in one query and turned into ids. Files whose receivers match no user get
 * no entry.
 */
package kd.hr.hdm.business.reg.domain.service.impl.earlywarn;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.business.domain.service.hspm.IHSPMService;
import kd.hr.hdm.business.reg.domain.service.earlywarn.IRegEarlyWarnService;
import kd.hr.hdm.business.repository.BosUserRepository;

/**
 * description:获取转正预警消息接收人服务实现
 */
public class RegEarlyWarnServiceImpl implements IRegEarlyWarnService {

    private static final Log LOGGER = LogFactory.getLog(RegEarlyWarnServiceImpl.class);

    @Override
    public Map<String, Set<Long>> batchGetReceiver(DynamicObjectCollection collection, boolean isGetSuperior, boolean isGetCharge, boolean isGetTutor, boolean isGetProbationPerson) {
        LOGGER.info("batchGetReceiver start");
        // Accumulates across all slices and is what the method returns, while receiverNumberMap
        // only holds the current slice.
        Map<String, Set<Long>> receiverUserIdMap = new HashMap<>(16);
        Map<String, Set<String>> receiverNumberMap = new HashMap<>(16);

        // Input order is kept and duplicates are not removed, so each slice below is a contiguous
        // run of the rows as given.
        List<String> empNumbers = collection.stream().map(dy -> dy.getString("person.number")).collect(Collectors.toList());
        int batchSize = 500;
        int dataSize = empNumbers.size();
        if (dataSize == 0) {
            return new HashMap<>(0);
        }
        // The slice count is rounded down and the loop adds one pass. For example, 1200 numbers
        // give batch 2 and three passes over [0,500), [500,1000) and [1000,1200).
        int batch = dataSize / batchSize;
        for (int i = 0; i < batch + 1; i++) {
            // 只处理当前批次的人员
            receiverNumberMap.clear();

            int indexStart = i * batchSize;
            int indexEnd = Math.min(indexStart + batchSize, dataSize);
            LOGGER.info("batchSize:{} i:{} indexStart:{} indexEnd:{}", batchSize, i, indexStart, indexEnd);
            // A view onto empNumbers rather than a new list, passed straight to the
            // employment-file query.
            List<String> subEmpNumbers = empNumbers.subList(indexStart, indexEnd);
            LOGGER.info("subEmpNumbers:{}", JSONObject.toJSONString(subEmpNumbers));

            DynamicObject[] erManFileDys = IHSPMService.getInstance().listPrimaryErManFilesByEmpNumber(subEmpNumbers);
            // When no primary files are found, the whole slice is skipped and none of its persons
            // appears in the result.
            if (erManFileDys.length == 0) {
                LOGGER.warn("erManFileDys.length == 0");
                continue;
            }
            List<Long> erManFileIds = Arrays.stream(erManFileDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            // Each value is a field map from which "number", "employee_id", "superiorinfo" and
            // "chargeinfo" are read below.
            Map<Object, Map<String, Object>> erManFiles = IHSPMService.getInstance().getCardFieldByErManFileIds(erManFileIds, "id");
            if (erManFiles == null || erManFiles.isEmpty()) {
                LOGGER.warn("erManFiles is empty()");
                continue;
            }
            // Created fresh per slice and keyed by employee id. It is filled only when tutors are
            // requested, and only then is it read.
            Map<Long, List<String>> tutorNumberMap = new HashMap<>(16);
            if (isGetTutor) {
                List<Long> employeeIds = erManFiles.values().stream().map(erManFile -> (Long) erManFile.get("employee_id")).collect(Collectors.toList());
                tutorNumberMap.putAll(IHRPIService.getInstance().getTutorByEmployeeIds(employeeIds));
            }
            // Union of every receiver number in the slice, so users are fetched with a single
            // query instead of one per file.
            Set<String> numbers = new HashSet<>(erManFiles.size());
            erManFiles.values().forEach(erManFile -> {
                String erManFileNumber = erManFile.get("number").toString();
                LOGGER.info("erManFileNumber:{}", erManFileNumber);
                // Being a set, a person who is both a superior and a tutor of the same employee is
                // counted once.
                Set<String> receiverNumberSet = new HashSet<>(16);

                if (isGetSuperior) {
                    List<Map<String, Object>> superiorInfos = (List<Map<String, Object>>) erManFile.get("superiorinfo");
                    if (CollectionUtils.isNotEmpty(superiorInfos)) {
                        // Null entries and entries without a "number" are dropped before the
                        // numbers are collected.
                        Set<String> superiorNumberSet = superiorInfos.stream().filter(Objects::nonNull).map(superiorInfo -> superiorInfo.get("number")).filter(Objects::nonNull).map(Object::toString).collect(Collectors.toSet());
                        receiverNumberSet.addAll(superiorNumberSet);
                        LOGGER.info("erManFileNumber:{} superiorSize:{} superiorNumberSet:{}", erManFileNumber, superiorNumberSet.size(), superiorNumberSet);
                    }
                }
                if (isGetCharge) {
                    List<Map<String, Object>> chargeInfos = (List<Map<String, Object>>) erManFile.get("chargeinfo");
                    if (CollectionUtils.isNotEmpty(chargeInfos)) {
                        Set<String> chargeNumberSet = chargeInfos.stream().filter(Objects::nonNull).map(chargeInfo -> chargeInfo.get("number")).filter(Objects::nonNull).map(Object::toString).collect(Collectors.toSet());
                        receiverNumberSet.addAll(chargeNumberSet);
                        LOGGER.info("erManFileNumber:{} chargeSize:{} chargeNumberSet:{}", erManFileNumber, chargeNumberSet.size(), chargeNumberSet);
                    }
                }
                if (isGetProbationPerson) {
                    // The file's own number is added, so it reaches a user only if some user
                    // carries that same number.
                    receiverNumberSet.add(erManFileNumber);
                    LOGGER.info("erManFileNumber:{}", erManFileNumber);
                }
                if (isGetTutor) {
                    Long employeeId = (Long) erManFile.get("employee_id");
                    List<String> tutorNumbers = tutorNumberMap.get(employeeId);
                    if (CollectionUtils.isNotEmpty(tutorNumbers)) {
                        receiverNumberSet.addAll(tutorNumbers);
                        LOGGER.info("tutorNumbers:{}", tutorNumbers);
                    }
                }
                numbers.addAll(receiverNumberSet);
                // Keyed by file number, so two files with the same number in one slice keep only
                // the later receiver set.
                receiverNumberMap.put(erManFileNumber, receiverNumberSet);
            });
            // The user query is skipped when no flag produced any receiver number.
            if (numbers.size() != 0) {
                DynamicObject[] users = BosUserRepository.getRepository()
                        .queryByNumbers(numbers, new String[]{"id", "number"});
                if (users.length != 0) {
                    // If two users share a number, the merge keeps the later one's id.
                    Map<String, Long> numberIdMap = Arrays.stream(users)
                            .collect(Collectors.toMap(user -> user.getString("number"), user -> user.getLong("id"), (v1, v2) -> v2));
                    receiverNumberMap.forEach((erManFileNumber, receiverNumbers) -> {
                        // Numbers without a matching user are dropped. A file whose receivers all
                        // lack users gets no entry at all, rather than an empty set.
                        Set<Long> receiverUserIds = receiverNumbers.stream().map(numberIdMap::get).filter(Objects::nonNull).collect(Collectors.toSet());
                        if (CollectionUtils.isNotEmpty(receiverUserIds)) {
                            receiverUserIdMap.put(erManFileNumber, receiverUserIds);
                            LOGGER.info("erManFileNumber:{} receiverUserIds{}", erManFileNumber, receiverUserIds);
                        }
                    });
                }
            }
        }
        LOGGER.info("DueRegEarlyWarnDataSource.batchGetReceiver end");
        return receiverUserIdMap;
    }


}
