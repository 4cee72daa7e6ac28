/*
 * Keeps regularization evaluation data for an employee: one result record with the overall
 * outcome, score and calculation type, and one detail record per evaluator, whose item rows are
 * copied from an evaluation template. sendExamMessageToUser reserves a detail id and sends the
 * evaluator a notice whose link carries that id. newExamDetails then saves the details under those
 * same ids, using a map from message id to detail id. The isnewest flag marks the details that
 * count: getScore averages only flagged details, and both updateOldExamDetails methods clear the
 * flag on superseded ones.
 */
package kd.hr.hdm.business.reg;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RegExamServiceHelper {

    private static final String PAGE_REGEXAMRESULT = "hdm_regexamresult";
    private static final String PAGE_REGEXAMDETAILS = "hdm_regexamdetails";
    private static final String PAGE_REGEXAMTEMPLATE = "hdm_regtestmodel";

    public static final HRBaseServiceHelper RESULT_SERVICE_HELPER = new HRBaseServiceHelper(PAGE_REGEXAMRESULT);
    public static final HRBaseServiceHelper DETAILS_SERVICE_HELPER = new HRBaseServiceHelper(PAGE_REGEXAMDETAILS);
    public static final HRBaseServiceHelper TEMPLATE_SERVICE_HELPER = new HRBaseServiceHelper(PAGE_REGEXAMTEMPLATE);


    /**
     * Creates or updates the employee's result record and reports whether its score changed.
     */
    public static Map<String, Object> updateExamResult(Long employee, Long personId, Long templateId, String examResult, String calculateType, BigDecimal score) {
        Map<String, Object> resultMap = new HashMap<>();
        // The result is looked up by employee alone, so each employee is expected to have at most
        // one result. When none is found, an empty record is built and saved as a new one.
        QFilter filter = new QFilter("bemployee", "=", employee);
        DynamicObject result = RESULT_SERVICE_HELPER.queryOne("bemployee,person,template,examresult,calculatetype,examscore", new QFilter[]{filter});
        if (result == null) {
            result = RESULT_SERVICE_HELPER.generateEmptyDynamicObject();

        }
        result.set("bemployee", employee);
        result.set("person", personId);
        // A null exam result clears the stored one to an empty string, while a null calculation
        // type leaves the stored type unchanged.
        if (examResult != null) {
            result.set("examresult", examResult);
        } else {
            result.set("examresult", "");
        }
        if (calculateType != null) {
            result.set("calculatetype", calculateType);
        }
        BigDecimal oldScore = result.getBigDecimal("examscore");
        // A null score is saved as zero.
        if (score == null) {
            score = new BigDecimal(0);
        }
        result.set("examscore", score);
        boolean isChangeScore = false;
        // compareTo ignores scale, so a stored 80.00 and a new 80 count as equal and isChangeScore
        // stays false.
        if (score.compareTo(oldScore) != 0) {
            isChangeScore = true;
        }
        // The returned map carries the saved record's id under resultId and the change flag under
        // isChangeScore.
        DynamicObject saveResult = (DynamicObject) RESULT_SERVICE_HELPER.saveOne(result);

        resultMap.put("resultId", saveResult.getLong("id"));
        resultMap.put("isChangeScore", isChangeScore);

        return resultMap;
    }

    /**
     * Updates the result when evaluators are added. When result is null, a new record is built.
     */
    public static Map<String, Object> updateExamResultWhenAddExam(DynamicObject result, List<Long> examPersons, Long employee, Long personId, Long templateId, String calculateType) {

        Map<String, Object> resultMap = new HashMap<>();
        QFilter employeeFiler = new QFilter("bemployee", "=", employee);
        QFilter examPersonFilter = new QFilter("examperson_id", "in", examPersons);
        QFilter filter = new QFilter("isnewest", "=", Boolean.TRUE);
        // Looks up the newest details these evaluators already have for the employee. Only the
        // number of rows is used.
        DynamicObject[] details = DETAILS_SERVICE_HELPER.query("id", new QFilter[]{employeeFiler, examPersonFilter, filter});
        Long oldTemplate = null;
        if (result == null) {
            result = RESULT_SERVICE_HELPER.generateEmptyDynamicObject();
        } else {
            oldTemplate = (Long) result.get("template_id");
        }
        boolean isChangeScore = false;
        // The outcome and score are reset when some evaluator has no newest detail or when the
        // template differs from the stored one. A new result has no stored template, so the
        // template test alone selects this branch. For example, three evaluators with two newest
        // details gives 3 != 2, so the result is reset.
        if (examPersons.size() != details.length || !templateId.equals(oldTemplate)) {
            BigDecimal oldScore = result.getBigDecimal("examscore");
            // isChangeScore is raised only when a nonzero score is being wiped. Resetting a score
            // that was already zero counts as no change.
            if (oldScore.compareTo(new BigDecimal(0)) != 0) {
                isChangeScore = true;
            }
            result.set("examresult", "");
            result.set("examscore", new BigDecimal(0));
        }

        result.set("bemployee", employee);
        result.set("person", personId);
        if (templateId != null) {
            result.set("template", templateId);
        }
        if (calculateType != null) {
            result.set("calculatetype", calculateType);
        }
        DynamicObject saveResult = (DynamicObject) RESULT_SERVICE_HELPER.saveOne(result);

        Long resultId = saveResult.getLong("id");
        // When an existing result switches templates, every newest detail linked to it loses the
        // flag, so evaluations made under the old template stop counting in getScore.
        if (oldTemplate != null && !oldTemplate.equals(templateId)) {
            List<Long> resultIdList = new ArrayList<>();
            resultIdList.add(resultId);
            updateOldExamDetails(resultIdList);
        }
        resultMap.put("resultId", resultId);
        resultMap.put("isChangeScore", isChangeScore);

        return resultMap;
    }


    /**
     * Saves one detail per evaluator in a single batch. examPersonIds and messageIds are read by
     * the same index, so they must be the same length and in the same order. Each detail id is
     * looked up in detailMap by message id, which gives the saved detail the id reserved in
     * sendExamMessageToUser, and each role comes from roleMap keyed by evaluator.
     */
    public static void newExamDetails(Long employee, Long personId, Long templateId, List<Long> examPersonIds, Long resultId, List<Long> messageIds, Map<Long, Long> detailMap, Map<Long, String> roleMap) {
        DynamicObjectCollection itemEntry = getTemplateEntry(templateId);
        int size = examPersonIds.size();
        DynamicObjectCollection detailsObjects = new DynamicObjectCollection();
        for (int i = 0; i < size; i++) {
            DynamicObject detailsObject = DETAILS_SERVICE_HELPER.generateEmptyDynamicObject();
            detailsObject.set("id", detailMap.get(messageIds.get(i)));
            detailsObject.set("bemployee", employee);
            detailsObject.set("person", personId);
            detailsObject.set("template", templateId);
            detailsObject.set("examperson", examPersonIds.get(i));
            detailsObject.set("role", roleMap.get(examPersonIds.get(i)));
            detailsObject.set("result", resultId);
            detailsObject.set("message", messageIds.get(i));
            detailsObject.set("initiator", RequestContext.get().getCurrUserId());
            detailsObject.set("initiatetime", new Date());
            detailsObject.set("status", "1020");
            detailsObject.set("isnewest", Boolean.TRUE);
            DynamicObjectCollection detailsEntryObjects = DETAILS_SERVICE_HELPER.generateEmptyEntryCollection(detailsObject, "entryentity");

            // Each detail gets its own copy of the template's item rows, carrying only type, item
            // and sequence.
            for (DynamicObject itemObject : itemEntry) {
                DynamicObject detailsItemObject = DETAILS_SERVICE_HELPER.generateEmptyEntryDynamicObject("entryentity");
                detailsItemObject.set("examtype", itemObject.get("regexamtype"));
                detailsItemObject.set("examitem", itemObject.get("regexamitem"));
                detailsItemObject.set("seq", itemObject.get("seq"));
                detailsEntryObjects.add(detailsItemObject);
            }
            detailsObject.set("entryentity", detailsEntryObjects);
            detailsObjects.add(detailsObject);

        }
        DETAILS_SERVICE_HELPER.save(detailsObjects);
    }

    /**
     * The detail id is generated before the detail exists so it can be placed in the reply link.
     * The caller receives it along with the message id and passes both to newExamDetails through
     * detailMap.
     */
    public static Map<String, Long> sendExamMessageToUser(Long ermanFileId, Long examPerson, String messageTemplateNumber) {
        Map<String, Long> resultMap = new HashMap<>();
        Long detailId = ORM.create().genLongId("hdm_regexamdetails");
        String contentUrl = UrlService.getDomainContextUrl() + "/?formId=hdm_regexamreply&detailId=" + detailId + "&ermanfile=" + ermanFileId;
        String tag = ResManager.loadKDString("转正考评", "RegExamServiceHelper_4", "hr-hdm-business");
        long messageId = RegMessageServiceHelper.sendMessageNotice(contentUrl, examPerson, messageTemplateNumber, ermanFileId, tag);
        resultMap.put("messageId", messageId);
        resultMap.put("detailId", detailId);
        return resultMap;
    }

    /**
     * Averages the newest detail scores of a result, choosing which details count from the
     * result's calculation type.
     */
    public static BigDecimal getScore(Long resultId) {

        QFilter commonFilter = new QFilter("result", "=", resultId).and("isnewest", "=", Boolean.TRUE);
        DynamicObject[] detailObjects = null;
        DynamicObject resultObject = RESULT_SERVICE_HELPER.queryOne("person,calculatetype", resultId);
        String calType = resultObject.getString("calculatetype");
        switch (calType) {
            case "A":
                // Type A counts only details whose role is A.
                QFilter otherFilter = new QFilter("role", "=", "A");
                detailObjects = DETAILS_SERVICE_HELPER.query("score", new QFilter[]{commonFilter, otherFilter});
                break;
            // Type B counts every newest detail of the result.
            case "B":
                detailObjects = DETAILS_SERVICE_HELPER.query("score", new QFilter[]{commonFilter});
                break;
            // Type C maps the result's person to a user id and leaves out details whose evaluator
            // is that user, so the person's own evaluation does not count.
            case "C":
                Long personId = resultObject.getLong("person");
                List<Long> personIdList = new ArrayList<>();
                personIdList.add(personId);
                Map<Long, Long> userIdMap = RegPeronalBillHelper.getInstance().queryUserIdMap(personIdList);
                otherFilter = new QFilter("examperson", "!=", userIdMap.get(personId));
                detailObjects = DETAILS_SERVICE_HELPER.query("score", new QFilter[]{commonFilter, otherFilter});
                break;
            // Any other type selects no details, and the method returns zero.
            default:
                break;
        }
        if (detailObjects != null && detailObjects.length > 0) {
            BigDecimal score = new BigDecimal(0);
            for (DynamicObject detailObject : detailObjects) {
                score = score.add(detailObject.getBigDecimal("score"));
            }
            BigDecimal sizeBD = new BigDecimal(detailObjects.length);
            // The sum is divided by the detail count and rounded half up to two places. For
            // example, 80 and 85 give 82.50, and 80, 85 and 86 give 251/3, which rounds to 83.67.
            return score.divide(sizeBD, 2, BigDecimal.ROUND_HALF_UP);
        }
        // When no details match, the method returns zero instead of dividing by a zero count.
        return new BigDecimal(0);
    }

    /**
     * Clears the newest flag on every detail of the given results.
     */
    public static void updateOldExamDetails(List<Long> resultIds) {
        int size = resultIds.size();
        // An empty list returns before any query, so no in-filter is built with no values.
        if (size == 0) {
            return;
        }
        QFilter resultFilter = new QFilter("isnewest", "=", Boolean.TRUE).and(new QFilter("result", "in", resultIds));
        DynamicObject[] detailsObjects = DETAILS_SERVICE_HELPER.query("isnewest", new QFilter[]{resultFilter});
        for (DynamicObject detailsObject : detailsObjects) {
            detailsObject.set("isnewest", Boolean.FALSE);
        }
        DETAILS_SERVICE_HELPER.update(detailsObjects);
    }


    /**
     * Clears the newest flag on the employee's other details from the same evaluators, leaving
     * detailId as the one current detail among them.
     */
    public static void updateOldExamDetails(Long employee, List<Long> examPersonIds, Long detailId) {
        QFilter commonFilter = new QFilter("bemployee", "=", employee).and("isnewest", "=", Boolean.TRUE);
        QFilter personFilter = new QFilter("examperson", "in", examPersonIds);
        QFilter pkFilter = new QFilter("id", "!=", detailId);
        DynamicObject[] objects = DETAILS_SERVICE_HELPER.query("isnewest", new QFilter[]{commonFilter, personFilter, pkFilter});
        // The update runs only when some detail matched.
        if (objects.length > 0) {
            for (DynamicObject object : objects) {
                object.set("isnewest", Boolean.FALSE);
            }
            DETAILS_SERVICE_HELPER.update(objects);
        }
    }


    /**
     * Loads the template by id and returns its item rows.
     */
    private static DynamicObjectCollection getTemplateEntry(Long templateId) {

        DynamicObject templateObjects = TEMPLATE_SERVICE_HELPER.queryOne(templateId);
        return templateObjects.getDynamicObjectCollection("entryentity");
    }
}
