// Stand-in for the host platform: the early-warning engine. One run takes the schedule of its data-source
// plug-in (a "bos_warnschedule" row: datasource = the plug-in class, filters [[field, op, value] ...],
// sendtypes ["email", ...], merge) and, with one EarlyWarnContext, calls the data source on the entity, the
// receiver for each row, the message handler (one message per row, or per receiver when merged) and the
// write-out. Each warning sent is kept
// in the "earlywarn" outbox with its rows, receivers, channels and link.
package kd.bos.service.earlywarn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.service.earlywarn.impl.DefaultEarlyWarnBillDataSource;

public final class EarlyWarnEngine {

    private EarlyWarnEngine() {
    }

    /** Runs one warning with the given plug-ins (told apart by type; the message handler may be left out). */
    @SuppressWarnings("unchecked")
    public static EarlyWarnContext run(String entity, Object... plugins) {
        DefaultEarlyWarnBillDataSource dataSource = plugin(plugins, DefaultEarlyWarnBillDataSource.class);
        String dataSourceName = dataSource.getClass().getName();
        DynamicObject[] schedules = DataStore.query("bos_warnschedule", new QFilter[] {new QFilter("datasource", "=", dataSourceName)}, null, 1);
        if (schedules.length == 0) {
            throw new IllegalArgumentException("no bos_warnschedule row for data source " + dataSourceName);
        }
        DynamicObject schedule = schedules[0];
        List<Object> channels = (List<Object>) schedule.get("sendtypes");
        List<WarnMessageSendType> sendTypes = channels.stream()
                .map(channel -> new WarnMessageSendType(WarnMessageSendType.SendType.of(channel.toString()))).collect(Collectors.toList());
        WarnMessageConfig config = new WarnMessageConfig(sendTypes, schedule.getBoolean("merge"));
        EarlyWarnContext context = new EarlyWarnContext(new WarnSchedule(config));
        List<QFilter> filters = new ArrayList<>();
        for (Object filter : (List<Object>) schedule.getValues().getOrDefault("filters", Collections.emptyList())) {
            List<Object> parts = (List<Object>) filter;
            filters.add(new QFilter(parts.get(0).toString(), parts.get(1).toString(), parts.get(2)));
        }

        DynamicObjectCollection rows = dataSource.getData(entity, filters, context);
        context.setWarnDataList(rows);
        IEarlyWarnCustomReceiver receiver = plugin(plugins, IEarlyWarnCustomReceiver.class);
        IEarlyWarnMessageHandler handler = plugin(plugins, IEarlyWarnMessageHandler.class);
        Map<Long, List<DynamicObject>> rowsByReceiver = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            List<Long> receivers = receiver.getReceiverIds(context, new DynamicObject[] {row});
            if (config.isMerge()) {
                receivers.forEach(userId -> rowsByReceiver.computeIfAbsent(userId, key -> new ArrayList<>()).add(row));
            } else if (!receivers.isEmpty()) {
                send(entity, Collections.singletonList(row), receivers, channels, handler == null ? null : handler.singleMessageBuilder(row, context));
            }
        }
        rowsByReceiver.forEach((userId, userRows) -> send(entity, userRows, Collections.singletonList(userId), channels,
                handler == null ? null : handler.mergeMessageBuilder(context)));
        plugin(plugins, IEarlyWarnWriteOut.class).writeOut(rows, context);
        return context;
    }

    private static void send(String entity, List<DynamicObject> rows, List<Long> receivers, List<Object> channels, EarlyWarnMessageInfo message) {
        Map<String, Object> warning = new LinkedHashMap<>();
        warning.put("entity", entity);
        warning.put("rows", rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        warning.put("receivers", new ArrayList<>(receivers));
        warning.put("sendtypes", channels);
        warning.put("contenturl", message == null ? null : message.getContentUrl());
        DataStore.publish("earlywarn", warning);
    }

    private static <T> T plugin(Object[] plugins, Class<T> type) {
        return Arrays.stream(plugins).filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }
}
