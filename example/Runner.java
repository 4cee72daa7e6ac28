/*
 * Runs commands given on the command line against the in-memory DataStore and prints one JSON
 * report. main may first load rows from a --data file. It then snapshots every table, splits the
 * remaining words at "+" and hands each command to run. Each result, and the arguments of that
 * command's last reflective invoke, go into RESULTS and ARGUMENTS, which later commands reach
 * through "$N" and "$N.K". run finds the method and argument turns each JSON text into a parameter
 * value. After the last command, changes compares a new snapshot with the first to list added,
 * changed and deleted rows next to the result and the outbox.
 */
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.RowFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.earlywarn.EarlyWarnEngine;

/**
 * The host's part: loads --data FILE.json into the stand-in store, starts one job as the host platform
 * does, and prints its return value, the rows it added, changed or deleted, and the messages it sent.
 * <pre>
 * task CLASS                         a scheduled task: new CLASS().execute(RequestContext.get(), params)
 * call CLASS METHOD [JSON-ARG ...]   CLASS.getInstance() (or getRepository(), or new CLASS()).METHOD(args), or the
 *                                    static METHOD itself; further arguments go to the function it returns (a
 *                                    Predicate, ...); {"$entity": "...", "id": ..., FIELD: VALUE} stands for that
 *                                    stored row with those fields set as a form would (for an
 *                                    IDataModel, IFormView or AbstractFormPlugin parameter: a form over that row;
 *                                    for a parameter type with a constructor from a row: that type made from it), and
 *                                    with "$entry": "KEY" for the row's entry rows; {"operateKey": ..., "variables":
 *                                    {...}} for a BeforeDoOperationEventArgs is that operation; another JSON object
 *                                    for a class is made by its constructor with as many parameters, from the values
 *                                    in order; @FILE as a JSON argument is the text of FILE; the arguments are
 *                                    printed after the call
 * COMMAND + COMMAND ...              several commands in one run, printing the last one's result; "$N" as the
 *                                    CLASS of a call or as a JSON text argument is the result of command N (from 0),
 *                                    "$N.K" its argument K
 * mq CONSUMER FILE                  delivers the message in FILE (its text) to the consumer's onMessage
 * warn ENTITY DATASOURCE RECEIVER [MESSAGEHANDLER] WRITEOUT
 *                                    one early-warning run of the plug-ins through the stand-in's engine
 * </pre>
 */
public class Runner {

    /**
     * Arguments of the latest reflective invoke in run or apply. main sets it to null before each
     * command, so it stays null after task, mq and warn. When a call returns a function, apply
     * replaces the method's arguments with the function's.
     */
    private static Object[] arguments;

    /**
     * Index N holds the result of command N. It is added only after run returns, so "$N" can name
     * only an earlier command; the current or a later index makes RESULTS.get throw
     * IndexOutOfBoundsException.
     */
    private static final List<Object> RESULTS = new ArrayList<>();

    /**
     * Entry N is the arguments array of command N, or null when that command made no reflective
     * call, in which case "$N.K" throws NullPointerException.
     */
    private static final List<Object[]> ARGUMENTS = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        List<String> words = new ArrayList<>(Arrays.asList(args));
        // The --data option may stand anywhere among the words; it and its file name are removed
        // so that only command words remain.
        int data = words.indexOf("--data");
        if (data >= 0) {
            load(JSON.parseObject(Files.readString(Path.of(words.get(data + 1)))));
            words.subList(data, data + 2).clear();
        }
        // Taken after loading, so the loaded rows form the starting state and the report shows
        // only what the commands did.
        Map<String, Map<Object, String>> before = snapshot();
        Object result = null;
        // Each pass takes the words up to the next "+" as one command. For call A m + task B, the
        // first pass finds "+" at 3 and runs words 0 to 2; the next pass starts at 4 and, with no
        // "+" left, runs to the end.
        for (int from = 0, to; from < words.size(); from = to + 1) {
            to = words.subList(from, words.size()).indexOf("+");
            to = to < 0 ? words.size() : from + to;
            // Cleared so that a command with no reflective call records null instead of the
            // previous command's arguments.
            arguments = null;
            result = run(words.subList(from, to));
            RESULTS.add(result);
            ARGUMENTS.add(arguments);
        }
        Map<String, Object> output = new LinkedHashMap<>();
        // Only the last command's result is printed; with no command words it is null.
        output.put("result", plain(result));
        // Printed after the call, so any change the method made to its argument objects shows
        // here.
        if (arguments != null) {
            output.put("arguments", plain(arguments));
        }
        // Compared against the snapshot from before the first command, so a row touched by several
        // commands appears once, with its final values.
        output.put("rows", changes(before));
        output.put("messages", plain(DataStore.outbox()));
        // Limits any row still reached by serialization, such as one held in a field of a returned
        // object, to its values; plain already turns rows found in maps, collections and arrays
        // into maps.
        PropertyFilter rowValuesOnly = (object, name, value) -> !(object instanceof DynamicObject) || "values".equals(name);
        // WriteMapNullValue keeps keys whose value is null, DisableCircularReferenceDetect prints
        // an object met twice in full instead of as a reference, and WriteDateUseDateFormat writes
        // as text any dates plain did not reach.
        System.out.println(JSON.toJSONString(output, rowValuesOnly, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteDateUseDateFormat));
    }

    /** Loads {"entity": [rows], "context": {"userId": ...}} into the store. */
    public static void load(JSONObject data) {
        // The context key is not an entity; its userId, read as a long, becomes the current user
        // of the request context.
        JSONObject context = data.getJSONObject("context");
        if (context != null && context.containsKey("userId")) {
            RequestContext.get().setCurrUserId(context.getLongValue("userId"));
        }
        // Every other key names an entity and holds an array of row objects. Each is filled onto a
        // new row of that entity and saved, and then the ids now in that table (an empty set if it
        // has none) are passed to reserveIds.
        for (String entity : data.keySet()) {
            if (!"context".equals(entity)) {
                for (Object row : data.getJSONArray(entity)) {
                    DataStore.save(entity, row(DataStore.newRow(entity), (JSONObject) row));
                }
                DataStore.reserveIds(DataStore.tables().getOrDefault(entity, new HashMap<>()).keySet());
            }
        }
    }

    /**
     * Sets each JSON key on the row. An array whose first element is an object becomes entry rows,
     * each filled recursively onto a new item of the entry's item type and appended. Every other
     * value, empty arrays included, goes through value. For {"qty": 2, "lines": [{"n": 1}]} the
     * row gets qty 2L and one entry row with n 1L.
     */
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
        // Small whole numbers arrive as Integer and become Long; other number types pass through
        // unchanged.
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        // The whole string must match one of the two patterns; any other text stays a string.
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            return DynamicObject.toDate(value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) value).forEach(one -> list.add(value(one)));
            return list;
        }
        // An object with "$entity" becomes the stored row with that id; its other keys are ignored
        // here, unlike in argument.
        if (value instanceof JSONObject && ((JSONObject) value).containsKey("$entity")) {
            return DataStore.find(((JSONObject) value).getString("$entity"), ((JSONObject) value).get("id"));
        }
        if (value instanceof JSONObject) {
            // A HashMap, so the order of the keys is not kept.
            Map<String, Object> map = new HashMap<>();
            ((JSONObject) value).forEach((key, one) -> map.put(key, value(one)));
            return map;
        }
        return value;
    }

    private static Object run(List<String> words) throws Exception {
        // For warn, word 1 goes to the engine and each later word is a class name, instantiated
        // with its no-parameter constructor, in command-line order.
        if ("warn".equals(words.get(0))) {
            List<Object> plugins = new ArrayList<>();
            for (String name : words.subList(2, words.size())) {
                plugins.add(Class.forName(name).getDeclaredConstructor().newInstance());
            }
            EarlyWarnEngine.run(words.get(1), plugins.toArray());
            return null;
        }
        // "$N" or "$N.K" as the class word means an earlier value: its runtime class is searched
        // and the value itself is the target. If that value is null, Class.forName receives the
        // reference text and throws ClassNotFoundException.
        Object earlier = words.get(1).matches("\\$\\d+(\\.\\d+)?") ? earlier(words.get(1)) : null;
        Class<?> type = earlier != null ? earlier.getClass() : Class.forName(words.get(1));
        // The task gets the current request context and an empty parameter map; its class needs an
        // accessible no-parameter constructor.
        if ("task".equals(words.get(0))) {
            ((AbstractTask) type.getDeclaredConstructor().newInstance()).execute(RequestContext.get(), new HashMap<>());
            return null;
        }
        if ("mq".equals(words.get(0))) {
            // Word 2 is a file whose whole text is the message.
            MQFactory.get().deliver((MessageConsumer) type.getDeclaredConstructor().newInstance(), Files.readString(Path.of(words.get(2))));
            return null;
        }
        if (!"call".equals(words.get(0))) {
            throw new IllegalArgumentException("unknown command " + words.get(0));
        }
        // JSON arguments start at word 3. "@FILE" is replaced by the file's text before any
        // parsing, so the file must hold one JSON value.
        List<String> jsonArgs = new ArrayList<>();
        for (String word : words.subList(3, words.size())) {
            jsonArgs.add(word.startsWith("@") ? Files.readString(Path.of(word.substring(1))) : word);
        }
        Object target = earlier;
        // For an earlier value whose class is not public, methods are looked up on its first
        // interface; such a class with no interface makes this throw
        // ArrayIndexOutOfBoundsException.
        Class<?> methods = earlier != null && !Modifier.isPublic(type.getModifiers()) ? type.getInterfaces()[0] : type;
        // Takes the first public method named getInstance or getRepository, including static
        // methods the interface itself declares. getMethods gives no fixed order, so a class with
        // both may use either.
        String singleton = Arrays.stream(type.getMethods()).map(Method::getName)
                .filter(name -> "getInstance".equals(name) || "getRepository".equals(name)).findFirst().orElse(null);
        // With such a method, the target is what it returns and that object's runtime class is
        // searched. An interface such as ITransferBillApplicationService is therefore called on
        // its implementation.
        if (earlier == null && singleton != null && type.getMethod(singleton).getParameterCount() == 0) {
            target = type.getMethod(singleton).invoke(null);
            methods = target.getClass();
        }
        // Otherwise a public no-parameter constructor supplies the target; without one, the target
        // is null and only static methods can be called.
        if (target == null && earlier == null && Arrays.stream(type.getConstructors()).anyMatch(c -> c.getParameterCount() == 0)) {
            target = type.getConstructor().newInstance();
        }
        // The first method in getMethods order that matches wins. It must have the same name and
        // either one parameter per JSON argument, or fewer parameters and a functional return type
        // whose method takes the rest. For m(String) returning a Predicate with two JSON
        // arguments, count is 1 and test takes 1 = 2 - 1, so m gets the first argument and test
        // the second.
        for (Method method : methods.getMethods()) {
            int count = method.getParameterCount();
            Method function = count < jsonArgs.size() ? function(method.getReturnType()) : null;
            if (method.getName().equals(words.get(2)) && (count == jsonArgs.size() || function != null
                    && function.getParameterCount() == jsonArgs.size() - count) && fits(method, jsonArgs.subList(0, count))) {
                Object[] args = new Object[count];
                for (int i = 0; i < args.length; i++) {
                    // Each text is parsed alone and converted against the generic parameter type,
                    // so a List<Long> parameter gets Long elements.
                    args[i] = argument(JSON.parse(jsonArgs.get(i)), method.getGenericParameterTypes()[i]);
                }
                // Allows invoking a public method declared in a non-public class, as happens when
                // methods come from a runtime or implementation class.
                method.setAccessible(true);
                arguments = args;
                Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
                // When a function was matched, the method's result is that function, and the
                // remaining JSON arguments are applied to it.
                return function == null ? result : apply(result, function, method.getGenericReturnType(), jsonArgs.subList(count, jsonArgs.size()));
            }
        }
        throw new NoSuchMethodException(words.get(2) + " with " + jsonArgs.size() + " arguments on " + methods.getName());
    }

    /** The one abstract method of a functional interface (Predicate, Function, ...), else null. */
    private static Method function(Class<?> type) {
        List<Method> abstracts = new ArrayList<>();
        // Only interfaces are examined. getMethods includes their inherited abstract methods, but
        // default and static methods are not abstract, so for Function only apply counts.
        for (Method method : type.isInterface() ? type.getMethods() : new Method[0]) {
            if (Modifier.isAbstract(method.getModifiers())) {
                abstracts.add(method);
            }
        }
        return abstracts.size() == 1 ? abstracts.get(0) : null;
    }

    /** Applies a returned function to the further JSON arguments, typed by the function's type arguments. */
    private static Object apply(Object function, Method method, Type returnType, List<String> jsonArgs) throws Exception {
        // Type parameters of the interface that declares the function method, such as [T] for
        // Predicate.
        List<TypeVariable<?>> variables = Arrays.asList(method.getDeclaringClass().getTypeParameters());
        Object[] args = new Object[jsonArgs.size()];
        for (int i = 0; i < args.length; i++) {
            Type type = method.getGenericParameterTypes()[i];
            // A parameter typed by a type variable takes the matching actual argument of the
            // declared return type. For Predicate<Long>, T is at index 0, so the JSON becomes a
            // Long.
            if (type instanceof TypeVariable && returnType instanceof ParameterizedType) {
                type = ((ParameterizedType) returnType).getActualTypeArguments()[variables.indexOf(type)];
            }
            args[i] = argument(JSON.parse(jsonArgs.get(i)), type);
        }
        method.setAccessible(true);
        // Recorded in place of the method's arguments, so "$N.K" then refers to the function's
        // arguments.
        arguments = args;
        return method.invoke(function, args);
    }

    /** Whether each JSON argument is a list just where the parameter is an array or collection (picks among overloads). */
    private static boolean fits(Method method, List<String> jsonArgs) {
        // Only list shape is checked, not element or value types. With overloads m(Long) and
        // m(List<Long>) and the text [1,2], only the second fits.
        for (int i = 0; i < jsonArgs.size(); i++) {
            Class<?> type = method.getParameterTypes()[i];
            Object json = JSON.parse(jsonArgs.get(i));
            // A reference fits any parameter, since its value is not known to be a list.
            if (json instanceof String && ((String) json).matches("\\$\\d+(\\.\\d+)?")) {
                continue;
            }
            // An entity object with "$entry" counts as a list because argument turns it into the
            // entry collection.
            boolean list = json instanceof JSONArray || json instanceof JSONObject && ((JSONObject) json).containsKey("$entry");
            if (list != (type.isArray() || Collection.class.isAssignableFrom(type))) {
                return false;
            }
        }
        return true;
    }

    /** "$N" is the result of command N, "$N.K" its argument K. */
    private static Object earlier(String reference) {
        // "$1.0" splits into 1 and 0 and gives the first argument of command 1; "$1" gives its
        // result.
        String[] parts = reference.substring(1).split("\\.");
        int command = Integer.parseInt(parts[0]);
        return parts.length == 1 ? RESULTS.get(command) : ARGUMENTS.get(command)[Integer.parseInt(parts[1])];
    }

    /** Turns one JSON argument into the parameter's type. */
    private static Object argument(Object json, Type type) throws ReflectiveOperationException {
        // References come back as stored, with no conversion to the parameter type.
        if (json instanceof String && ((String) json).matches("\\$\\d+(\\.\\d+)?")) {
            return earlier((String) json);
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        // An entity object loads the row by id, then sets each other key not starting with "$"
        // through value, as a form edit would, on the row find returned.
        if (json instanceof JSONObject && ((JSONObject) json).containsKey("$entity")) {
            DynamicObject row = DataStore.find(((JSONObject) json).getString("$entity"), ((JSONObject) json).get("id"));
            ((JSONObject) json).forEach((key, value) -> {
                if (!key.startsWith("$") && !"id".equals(key)) {
                    row.set(key, value(value));
                }
            });
            // With "$entry", the named entry collection is returned whatever the parameter type.
            if (((JSONObject) json).containsKey("$entry")) {
                return row.getDynamicObjectCollection(((JSONObject) json).getString("$entry"));
            }
            // When the parameter cannot take the row itself, the public constructor with the
            // fewest parameters whose first parameter accepts the row is used. The other
            // parameters are built with their own public no-parameter constructors, so
            // (DynamicObject, Foo) receives the row and new Foo().
            Constructor<?> made = raw.isInstance(row) ? null : Arrays.stream(raw.getConstructors())
                    .filter(constructor -> constructor.getParameterCount() > 0 && constructor.getParameterTypes()[0].isInstance(row))
                    .min(Comparator.comparingInt(Constructor::getParameterCount)).orElse(null);
            if (made != null) {
                Object[] values = new Object[made.getParameterCount()];
                values[0] = row;
                for (int i = 1; i < values.length; i++) {
                    values[i] = made.getParameterTypes()[i].getConstructor().newInstance();
                }
                return made.newInstance(values);
            }
            // Form parameters get a new plugin whose view wraps the row; IFormView receives that
            // view.
            if (raw == IFormView.class || raw == AbstractFormPlugin.class) {
                AbstractFormPlugin plugin = new AbstractFormPlugin();
                plugin.setView(new RowFormView(row));
                return raw == IFormView.class ? plugin.getView() : plugin;
            }
            // IDataModel gets a model over the row; any other type gets the row itself.
            return raw == IDataModel.class ? new RowDataModel(row) : row;
        }
        // JSON types receive the parsed value as is.
        if (raw == JSONObject.class || raw == JSONArray.class) {
            return json;
        }
        if (raw == BeforeDoOperationEventArgs.class) {
            OperateOption option = OperateOption.create();
            // Variable values become text through String.valueOf, so 5 becomes "5" and true
            // becomes "true"; the argument must be a JSON object.
            JSONObject variables = ((JSONObject) json).getJSONObject("variables");
            if (variables != null) {
                variables.forEach((key, value) -> option.setVariableValue(key, String.valueOf(value)));
            }
            return new BeforeDoOperationEventArgs(new FormOperate(((JSONObject) json).getString("operateKey"), option));
        }
        if (json instanceof JSONArray && (raw.isArray() || Collection.class.isAssignableFrom(raw))) {
            // The element type is the array component, the first type argument, or Object for a
            // raw collection; each element is converted by this method in turn.
            Type item = raw.isArray() ? raw.getComponentType()
                    : type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> items = new ArrayList<>();
            for (Object one : (JSONArray) json) {
                items.add(argument(one, item));
            }
            if (raw.isArray()) {
                // Array.newInstance and Array.set also handle primitive component types,
                // unwrapping each converted element.
                Object array = Array.newInstance(raw.getComponentType(), items.size());
                for (int i = 0; i < items.size(); i++) {
                    Array.set(array, i, items.get(i));
                }
                return array;
            }
            // DynamicObjectCollection gets its own type. A type that LinkedHashSet fits but
            // ArrayList does not, such as Set, gets a LinkedHashSet, so [1, 1, 2] for Set<Long>
            // holds 1 and 2. Every other type gets an ArrayList.
            Collection<Object> collection = raw == DynamicObjectCollection.class ? (Collection) new DynamicObjectCollection()
                    : raw.isAssignableFrom(LinkedHashSet.class) && !raw.isAssignableFrom(ArrayList.class) ? new LinkedHashSet<>() : new ArrayList<>();
            collection.addAll(items);
            return collection;
        }
        // An object for a type a HashMap cannot fill goes to the first public constructor whose
        // parameter count equals the number of keys. Values are matched by position, in the order
        // the parsed object yields them, not by name, and each is converted to its parameter's
        // generic type. If no count matches, the later cases apply.
        if (json instanceof JSONObject && !raw.isAssignableFrom(HashMap.class)) {
            for (Constructor<?> constructor : raw.getConstructors()) {
                if (constructor.getParameterCount() == ((JSONObject) json).size()) {
                    List<Object> values = new ArrayList<>();
                    for (Object value : ((JSONObject) json).values()) {
                        values.add(argument(value, constructor.getGenericParameterTypes()[values.size()]));
                    }
                    return constructor.newInstance(values.toArray());
                }
            }
        }
        // True for non-generic types and for generic types whose first type argument is String.
        boolean textKeys = !(type instanceof ParameterizedType) || ((ParameterizedType) type).getActualTypeArguments()[0] == String.class;
        // An empty object for a non-map type is made with the public no-parameter constructor, so
        // {} for a plain class gives a new instance.
        if (json instanceof JSONObject && ((JSONObject) json).isEmpty() && !raw.isAssignableFrom(Map.class)) {
            return raw.getConstructor().newInstance();
        }
        // Objects for text-keyed maps, and any value for an Object parameter, become plain Java
        // through value, so {"n": 1} becomes a HashMap with n set to 1L.
        if (json instanceof JSONObject && textKeys || raw == Object.class) {
            return value(json);
        }
        // Everything else is written back to JSON text and read as the target type, so the text 5
        // for a long parameter, or a map with non-text keys, is converted by the JSON library.
        return JSON.parseObject(JSON.toJSONString(json), type);
    }

    /**
     * Stores each row as JSON text, so later edits to the same row objects cannot alter the
     * snapshot, and comparison is by content.
     */
    private static Map<String, Map<Object, String>> snapshot() {
        Map<String, Map<Object, String>> tables = new LinkedHashMap<>();
        DataStore.tables().forEach((entity, rows) -> {
            Map<Object, String> texts = new LinkedHashMap<>();
            rows.forEach((id, row) -> texts.put(id, JSON.toJSONString(plain(row))));
            tables.put(entity, texts);
        });
        return tables;
    }

    /**
     * Rows with a new id are added and rows whose text differs are changed; both are printed as
     * they are now. Ids no longer present are deleted and printed as they were. Entities with no
     * difference are left out. With before {1: A} and after {1: A', 2: B}, the entity gets changed
     * [A'] and added [B].
     */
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
            // A row prints as its stored values, recursing so that entry rows inside also become
            // maps.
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
        if (value instanceof QFilter) {
            // A filter prints as its text.
            return value.toString();
        }
        if (value instanceof Date) {
            // Dates print with seconds, formatted in the JVM's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        // Object arrays become lists; primitive arrays pass through and print as JSON arrays.
        if (value != null && value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
            return plain(Arrays.asList((Object[]) value));
        }
        return value;
    }
}
