package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for Realm's RealmObjectSchema: a model's field names and which one is the primary key. */
public class RealmObjectSchema {
    /** Field name to whether it is the primary key. */
    private final Map<String, Boolean> fields = new LinkedHashMap<>();

    RealmObjectSchema(Class<?> modelClass) {
        if (modelClass != null) {
            for (Field f : Realm.fields(modelClass)) {
                fields.put(f.getName(), f.isAnnotationPresent(PrimaryKey.class));
            }
        }
    }

    public Set<String> getFieldNames() {
        return fields.keySet();
    }

    public boolean isPrimaryKey(String fieldName) {
        return Boolean.TRUE.equals(fields.get(fieldName));
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // Ignores the type and every attribute but PRIMARY_KEY, and overwrites a field that
        // already exists, where Realm throws.
        fields.put(fieldName, Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY));
        return this;
    }
}
