import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataModel;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.DataStore;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.earlywarn.EarlyWarnEngine;

/**
 * The host's part: loads --data FILE.json into the stand-in store, starts one job as the host platform
 * does, and prints its return value, the rows it added, changed or deleted, and the messages it sent.
 * <pre>
 * task CLASS                         a scheduled task: new CLASS().execute(RequestContext.get(), params)
 * call CLASS METHOD [JSON-ARG ...]   CLASS.getInstance().METHOD(args), or the static METHOD itself;
 *                                    {"$entity": "...", "id": ...} stands for that stored row
 *                                    (for an IDataModel parameter: a form model over that row)
 * mq CONSUMER FILE                  delivers the message in FILE (its text) to the consumer's onMessage
 * warn ENTITY DATASOURCE RECEIVER [MESSAGEHANDLER] WRITEOUT
 *                                    one early-warning run of the plug-ins through the stand-in's engine
 * </pre>
 */
public class Runner {

    public static void main(String[] args) throws Exception {
        List<String> words = new ArrayList<>(Arrays.asList(args));
        int data = words.indexOf("--data");
        if (data >= 0) {
            load(JSON.parseObject(Files.readString(Path.of(words.get(data + 1)))));
            words.subList(data, data + 2).clear();
        }
        Map<String, Map<Object, String>> before = snapshot();
        Object result = run(words);
        Map<String, Object> output = new LinkedHashMap<>();
        output.put("result", plain(result));
        output.put("rows", changes(before));
        output.put("messages", plain(DataStore.outbox()));
        System.out.println(JSON.toJSONString(output, SerializerFeature.PrettyFormat,
                SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect));
    }

    /** Loads {"entity": [rows], "context": {"userId": ...}} into the store. */
    public static void load(JSONObject data) {
        JSONObject context = data.getJSONObject("context");
        if (context != null && context.containsKey("userId")) {
            RequestContext.get().setCurrUserId(context.getLongValue("userId"));
        }
        for (String entity : data.keySet()) {
            if (!"context".equals(entity)) {
                for (Object row : data.getJSONArray(entity)) {
                    DataStore.save(entity, row(DataStore.newRow(entity), (JSONObject) row));
                }
                DataStore.reserveIds(DataStore.tables().get(entity).keySet());
            }
        }
    }

    private static DynamicObject row(DynamicObject row, JSONObject values) {
        values.forEach((key, value) -> {
            if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
                DynamicObjectCollection entries = row.getDynamicObjectCollection(key);
                for (Object entry : (JSONArray) value) {
                    entries.add(row(new DynamicObject(entries.getDynamicCollectionItemPropertyType()), (JSONObject) entry));
                }
            } else {
                row.set(key, value(value));
            }
        });
        return row;
    }

    /** JSON to plain Java: whole numbers as Long, "yyyy-MM-dd[ HH:mm:ss]" as Date, arrays as lists, objects as maps. */
    private static Object value(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            return DynamicObject.toDate(value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) value).forEach(one -> list.add(value(one)));
            return list;
        }
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            ((JSONObject) value).forEach((key, one) -> map.put(key, value(one)));
            return map;
        }
        return value;
    }

    private static Object run(List<String> words) throws Exception {
        if ("warn".equals(words.get(0))) {
            List<Object> plugins = new ArrayList<>();
            for (String name : words.subList(2, words.size())) {
                plugins.add(Class.forName(name).getDeclaredConstructor().newInstance());
            }
            EarlyWarnEngine.run(words.get(1), plugins.toArray());
            return null;
        }
        Class<?> type = Class.forName(words.get(1));
        if ("task".equals(words.get(0))) {
            ((AbstractTask) type.getDeclaredConstructor().newInstance()).execute(RequestContext.get(), new HashMap<>());
            return null;
        }
        if ("mq".equals(words.get(0))) {
            MQFactory.get().deliver((MessageConsumer) type.getDeclaredConstructor().newInstance(), Files.readString(Path.of(words.get(2))));
            return null;
        }
        if (!"call".equals(words.get(0))) {
            throw new IllegalArgumentException("unknown command " + words.get(0));
        }
        List<String> jsonArgs = words.subList(3, words.size());
        Object target = null;
        Class<?> methods = type;
        if (Arrays.stream(type.getMethods()).anyMatch(m -> "getInstance".equals(m.getName()) && m.getParameterCount() == 0)) {
            target = type.getMethod("getInstance").invoke(null);
            methods = target.getClass();
        }
        for (Method method : methods.getMethods()) {
            if (method.getName().equals(words.get(2)) && method.getParameterCount() == jsonArgs.size() && fits(method, jsonArgs)) {
                Object[] args = new Object[jsonArgs.size()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = argument(JSON.parse(jsonArgs.get(i)), method.getGenericParameterTypes()[i]);
                }
                method.setAccessible(true);
                return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
            }
        }
        throw new NoSuchMethodException(words.get(2) + " with " + jsonArgs.size() + " arguments on " + methods.getName());
    }

    /** Whether each JSON argument is a list just where the parameter is an array or collection (picks among overloads). */
    private static boolean fits(Method method, List<String> jsonArgs) {
        for (int i = 0; i < jsonArgs.size(); i++) {
            Class<?> type = method.getParameterTypes()[i];
            if (JSON.parse(jsonArgs.get(i)) instanceof JSONArray != (type.isArray() || Collection.class.isAssignableFrom(type))) {
                return false;
            }
        }
        return true;
    }

    /** Turns one JSON argument into the parameter's type. */
    private static Object argument(Object json, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (json instanceof JSONObject && ((JSONObject) json).containsKey("$entity")) {
            DynamicObject row = DataStore.find(((JSONObject) json).getString("$entity"), ((JSONObject) json).get("id"));
            return raw == IDataModel.class ? new RowDataModel(row) : row;
        }
        if (json instanceof JSONArray && (raw.isArray() || Collection.class.isAssignableFrom(raw))) {
            Type item = raw.isArray() ? raw.getComponentType()
                    : type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> items = new ArrayList<>();
            ((JSONArray) json).forEach(one -> items.add(argument(one, item)));
            if (raw.isArray()) {
                Object array = Array.newInstance(raw.getComponentType(), items.size());
                for (int i = 0; i < items.size(); i++) {
                    Array.set(array, i, items.get(i));
                }
                return array;
            }
            Collection<Object> collection = raw == DynamicObjectCollection.class ? (Collection) new DynamicObjectCollection() : new ArrayList<>();
            collection.addAll(items);
            return collection;
        }
        if (json instanceof JSONObject || raw == Object.class) {
            return value(json);
        }
        return JSON.parseObject(JSON.toJSONString(json), type);
    }

    private static Map<String, Map<Object, String>> snapshot() {
        Map<String, Map<Object, String>> tables = new LinkedHashMap<>();
        DataStore.tables().forEach((entity, rows) -> {
            Map<Object, String> texts = new LinkedHashMap<>();
            rows.forEach((id, row) -> texts.put(id, JSON.toJSONString(plain(row))));
            tables.put(entity, texts);
        });
        return tables;
    }

    private static Map<String, Object> changes(Map<String, Map<Object, String>> before) {
        Map<String, Object> changes = new LinkedHashMap<>();
        Map<String, Map<Object, String>> after = snapshot();
        after.forEach((entity, rows) -> {
            Map<Object, String> old = before.getOrDefault(entity, new HashMap<>());
            Map<String, List<Object>> kinds = new LinkedHashMap<>();
            rows.forEach((id, text) -> {
                if (!text.equals(old.get(id))) {
                    kinds.computeIfAbsent(old.containsKey(id) ? "changed" : "added", k -> new ArrayList<>()).add(JSON.parse(text));
                }
            });
            old.forEach((id, text) -> {
                if (!rows.containsKey(id)) {
                    kinds.computeIfAbsent("deleted", k -> new ArrayList<>()).add(JSON.parse(text));
                }
            });
            if (!kinds.isEmpty()) {
                changes.put(entity, kinds);
            }
        });
        return changes;
    }

    /** Rows as maps of their stored values, recursively, and dates as text, so that they print as JSON. */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return plain(((DynamicObject) value).getValues());
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, one) -> map.put(key, plain(one)));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(one -> list.add(plain(one)));
            return list;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value != null && value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
            return plain(Arrays.asList((Object[]) value));
        }
        return value;
    }
}
