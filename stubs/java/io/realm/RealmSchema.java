package io.realm;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Realm's RealmSchema: the object schemas by class name. */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> schemas = new HashMap<>();

    RealmSchema(Class<?>... modelClasses) {
        for (Class<?> c : modelClasses) {
            schemas.put(c.getSimpleName(), new RealmObjectSchema(c));
        }
    }

    public RealmObjectSchema get(String className) {
        return schemas.get(className);
    }

    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = new RealmObjectSchema(null);
        // Replaces any schema already under that name, where Realm throws.
        schemas.put(className, schema);
        return schema;
    }
}
