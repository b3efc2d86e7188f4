package io.realm;

/** Stand-in for Realm's FieldAttribute, given to RealmObjectSchema.addField. */
public enum FieldAttribute {
    /**
     * The library's INDEXED attribute is absent here.
     */
    REQUIRED, PRIMARY_KEY
}
