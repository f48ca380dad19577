// Stand-in for ObjectBox: objectbox-java is served but its native library only for x86-64, and
// objectbox-android's LiveData is AndroidX's, not android.arch's. A plain in-memory box store.
package io.objectbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Field;

/**
 * One field of an entity, named by its Java field name: new Property<>(Song.class, "isFavourite").
 */
public class Property<ENTITY> {

    @NonNull
    public final Class<ENTITY> entityClass;
    @NonNull
    public final String name;
    @NonNull
    private final Field mField;

    public Property(@NonNull Class<ENTITY> entityClass, @NonNull String name) {
        this.entityClass = entityClass;
        this.name = name;
        mField = findField(entityClass, name);
    }

    /**
     * Stand-in only: the field's value in entity (used by the query conditions).
     */
    @Nullable
    public Object get(@NonNull ENTITY entity) {
        try {
            return mField.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    private static Field findField(@NonNull Class<?> type, @NonNull String name) {
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            try {
                Field field = k.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + type.getName());
    }
}
