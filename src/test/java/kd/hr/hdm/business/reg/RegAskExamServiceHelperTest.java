/*
 * Covers the regularization inquiry flow (saving an ask result, sending ask messages, recording
 * details and urging) and the averaging of exam scores. Current user 9001 and person 201 share
 * number P001, which ties the current user to that person. Sent and deleted messages are read back
 * from the messagecenter entries of DataStore.outbox.
 */
package kd.hr.hdm.business.reg;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.DataStore;
import kd.bos.workflow.engine.msg.info.MessageInfo;

class RegAskExamServiceHelperTest {

    @BeforeEach
    void clear() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(9001L);
        row("hrpi_person", "id", 201, "number", "P001");
        row("bos_user", "id", 9001, "number", "P001");
    }

    /**
     * Each messagecenter outbox entry is a map that holds the MessageInfo under message; index
     * counts sends in order.
     */
    private static MessageInfo sent(int index) {
        return (MessageInfo) ((Map<?, ?>) DataStore.outbox().get("messagecenter").get(index)).get("message");
    }

    @Test
    void inquiryIsSentSavedAndUrgedWithTheTemplateOfTheAskedUser() {
        // A null result is stored as an empty askresult string.
        Long resultId = RegAskServiceHelper.updateAskResult(101L, 201L, null);
        Map<String, Long> other = RegAskServiceHelper.sendAskMessageToUser(301L, 9002L, "hdm_regask_other");
        // The template follows the asked user: 9002 gets the other-user template and 9001 the own
        // one, each returning a message id and a detail id.
        Map<String, Long> own = RegAskServiceHelper.sendAskMessageToUser(301L, 9001L, "hdm_regask_yourself");
        List<Long> messages = Arrays.asList(other.get("messageId"), own.get("messageId"));
        // Message ids are mapped to their detail ids, and each asked user to a letter.
        RegAskServiceHelper.newAskDetails(101L, 201L, Arrays.asList(9002L, 9001L), resultId, messages,
                Map.of(messages.get(0), other.get("detailId"), messages.get(1), own.get("detailId")), Map.of(9002L, "A", 9001L, "C"));
        // After this call the other user's detail is no longer newest and the own detail has
        // status 1020.
        RegAskServiceHelper.updateOldAskDetails(101L, Arrays.asList(9002L, 9001L), own.get("detailId"));

        assertEquals("", find("hdm_regaskresult", resultId).getString("askresult"));
        // The content URL opens hdm_regaskreply with the detail id and ermanfile 301; the mobile
        // URL points at hdm_appdisable.
        assertTrue(sent(0).getContentUrl().endsWith("formId=hdm_regaskreply&detailId=" + other.get("detailId") + "&ermanfile=301"));
        assertTrue(sent(0).getMobContentUrl().endsWith("/mobile.html?form=hdm_appdisable"));
        assertEquals("flowassist", sent(0).getPubaccNumber());
        assertFalse(find("hdm_regaskdetails", other.get("detailId")).getBoolean("isnewest"));
        assertEquals("1020", find("hdm_regaskdetails", own.get("detailId")).getString("status"));
        // Urging the own detail sends a third message with the _urge template, deletes the earlier
        // own message and returns a non-zero id; unknown detail 77 returns 0.
        long urged = RegDetailInfoHelper.getInstance().urgeRegAsk(String.valueOf(own.get("detailId")), 301L);
        assertEquals("hdm_regask_yourself_urge", sent(2).getTemplateNumber());
        assertEquals(Collections.singletonList(messages.get(1)), DataStore.outbox().get("messagecenter.deleted").get(0));
        assertTrue(urged != 0L);
        assertEquals(Long.valueOf(0L), RegDetailInfoHelper.getInstance().urgeRegAsk("77", 301L));
    }

    @Test
    void scoreAveragesTheNewestDetailsByCalculationType() {
        row("hdm_regexamresult", "id", 701, "person", 201, "calculatetype", "A");
        // Details 711 and 712 are newest and 713 is not, so 713's score of 50 never counts.
        row("hdm_regexamdetails", "id", 711, "result", 701, "examperson", 9002, "role", "A", "score", 90, "isnewest", true);
        row("hdm_regexamdetails", "id", 712, "result", 701, "examperson", 9001, "role", "B", "score", 61, "isnewest", true);
        row("hdm_regexamdetails", "id", 713, "result", 701, "examperson", 9003, "role", "B", "score", 50, "isnewest", false);

        // Types A and C give 90.00, while B averages the two newest scores, (90 + 61) / 2 = 75.50,
        // kept to two decimals.
        assertEquals(new BigDecimal("90.00"), RegExamServiceHelper.getScore(701L));
        // Writing row 701 again changes its calculatetype for the next call.
        row("hdm_regexamresult", "id", 701, "calculatetype", "B");
        assertEquals(new BigDecimal("75.50"), RegExamServiceHelper.getScore(701L));
        row("hdm_regexamresult", "id", 701, "calculatetype", "C");
        assertEquals(new BigDecimal("90.00"), RegExamServiceHelper.getScore(701L));
    }
}
