// Stand-in for ObjectBox: objectbox-java is served but its native library only for x86-64, and
// objectbox-android's LiveData is AndroidX's, not android.arch's. A plain in-memory box store.
package io.objectbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.objectbox.annotation.Id;
import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The entities of one class, by the id in their @Id long field. Like a database, it keeps
 * shallow copies (new instance by the no-arg constructor, every non-static field copied): changing
 * an object after put, or one returned by get, changes nothing stored. Thread-safe.
 */
public class Box<T> {

    @NonNull
    private final Constructor<T> mConstructor;
    @NonNull
    private final Field mIdField;
    private final List<Field> mFields = new ArrayList<>();
    /**
     * Ordered by id, so getAll and queries list entities by id.
     */
    private final TreeMap<Long, T> mEntities = new TreeMap<>();
    private final CopyOnWriteArrayList<Runnable> mChangeListeners = new CopyOnWriteArrayList<>();

    Box(@NonNull Class<T> entityClass) {
        Field idField = null;
        for (Class<?> k = entityClass; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                mFields.add(field);
                if (field.isAnnotationPresent(Id.class)) idField = field;
            }
        }
        if (idField == null || idField.getType() != long.class) {
            throw new IllegalArgumentException(entityClass.getName() + " has no @Id long field");
        }
        mIdField = idField;
        try {
            mConstructor = entityClass.getDeclaredConstructor();
            mConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(entityClass.getName() + " has no no-arg constructor", e);
        }
    }

    @Nullable
    public synchronized T get(long id) {
        T stored = mEntities.get(id);
        return stored == null ? null : copy(stored);
    }

    @NonNull
    public synchronized List<T> getAll() {
        List<T> all = new ArrayList<>(mEntities.size());
        for (T stored : mEntities.values()) {
            all.add(copy(stored));
        }
        return all;
    }

    public synchronized long count() {
        return mEntities.size();
    }

    /**
     * Inserts or replaces by id; an id of 0 gets the next free id, written back into entity.
     */
    public long put(@NonNull T entity) {
        long id;
        synchronized (this) {
            try {
                id = mIdField.getLong(entity);
                if (id == 0) {
                    // The next id is one past the largest stored id, so removing the highest
                    // entity lets its id be handed out again; ObjectBox takes ids from a sequence
                    // that does not reuse them.
                    id = mEntities.isEmpty() ? 1 : mEntities.lastKey() + 1;
                    mIdField.setLong(entity, id);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            mEntities.put(id, copy(entity));
        }
        notifyChanged();
        return id;
    }

    public boolean remove(long id) {
        boolean removed;
        synchronized (this) {
            removed = mEntities.remove(id) != null;
        }
        if (removed) notifyChanged();
        return removed;
    }

    public void remove(@NonNull T entity) {
        try {
            remove(mIdField.getLong(entity));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /**
     * Stand-in only: run after every put or remove, on the thread that made it.
     */
    public void addChangeListener(@NonNull Runnable listener) {
        mChangeListeners.add(listener);
    }

    public void removeChangeListener(@NonNull Runnable listener) {
        mChangeListeners.remove(listener);
    }

    private void notifyChanged() {
        for (Runnable listener : mChangeListeners) {
            listener.run();
        }
    }

    @NonNull
    private T copy(@NonNull T source) {
        try {
            T copy = mConstructor.newInstance();
            for (Field field : mFields) {
                field.set(copy, field.get(source));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + source.getClass().getName(), e);
        }
    }
}
