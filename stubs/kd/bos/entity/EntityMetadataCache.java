// Stand-in for the host platform: entity metadata read from the plain resources hdm-entities.json (the
// project's own entities) and host-entities.json (the other apps' entities, in stubs/):
// {"entity": {"refs": {"field": "entity"}, "entries": {"entryentity": {"refs": {...}}}}}.
// An entity that neither names gets an empty type.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    static {
        load("host-entities.json");
        load("hdm-entities.json");
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, MainEntityType::new);
    }

    private static void load(String resource) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return;
            }
            JSONObject entities = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (String entity : entities.keySet()) {
                fill(getDataEntityType(entity), entities.getJSONObject(entity));
            }
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }

    private static void fill(DynamicObjectType type, JSONObject meta) {
        JSONObject refs = meta.getJSONObject("refs");
        if (refs != null) {
            refs.keySet().forEach(field -> type.addRef(field, refs.getString(field)));
        }
        JSONObject entries = meta.getJSONObject("entries");
        if (entries != null) {
            entries.keySet().forEach(entry -> fill(type.addEntry(entry), entries.getJSONObject(entry)));
        }
    }
}
