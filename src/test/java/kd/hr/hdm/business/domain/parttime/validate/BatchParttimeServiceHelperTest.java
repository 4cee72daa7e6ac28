/*
 * Runs terminateValidate over a table of bill and entry statuses and checks the single form it
 * records: the confirm form in some cases, an error notification in the rest.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.RowFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.DataStore;

class BatchParttimeServiceHelperTest {

    @BeforeEach
    void clear() {
        // Each case starts from an empty store, which the single-form count below relies on.
        DataStore.clear();
    }

    @ParameterizedTest
    @CsvSource({"A,1,errorNotification", "B,1,form", "C,0,form", "C,1,errorNotification", "E,0,errorNotification", "F,0,errorNotification"})
    void terminateOpensTheConfirmFormOnlyForAnOpenBill(String billStatus, String entryStatus, String shown) {
        DynamicObject bill = DataStore.newRow("hdm_batchparttime");
        bill.set("id", 3201L);
        bill.set("billstatus", billStatus);
        for (String status : new String[] {"1", entryStatus}) {
            DynamicObject entry = new DynamicObject(bill.getDynamicObjectCollection("entryentity").getDynamicCollectionItemPropertyType());
            entry.set("parttimestatus", status);
            bill.getDynamicObjectCollection("entryentity").add(entry);
        }
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(new RowFormView(bill));

        BatchParttimeServiceHelper.terminateValidate(plugin, bill, plugin.getView());

        List<Object> forms = DataStore.outbox().get("form");
        assertEquals(1, forms.size());
        Map<?, ?> form = (Map<?, ?>) forms.get(0);
        assertEquals(shown, form.get("show"));
        // The confirm form gets the bill id as a custom parameter and a close callback named after
        // the bill entity.
        if ("form".equals(shown)) {
            assertEquals("hdm_batchparttermconfirm", form.get("key"));
            assertEquals(3201L, ((Map<?, ?>) form.get("customParams")).get("id"));
            assertEquals("hdm_batchparttime", form.get("closeCallBack"));
        }
    }
}
