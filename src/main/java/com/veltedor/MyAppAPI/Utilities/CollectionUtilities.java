package com.veltedor.MyAppAPI.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static list helpers in the style of LINQ. Every method accepts a null list and treats it as
 * empty.
 */
public class CollectionUtilities {

    public interface Predicate<T> {
        boolean evaluate(T object);
    }

    public interface TransformPredicate<T, R> {
        R transform(T object);
    }

    public interface GroupByKeyPredicate<K, V> {
        K getKey(V object);
    }

    public interface GroupByKeyListPredicate<K, V> {
        List<K> getKeyList(V object);
    }

    public interface CopyPredicate<T> {
        T copy(T instance);
    }

    /**
     * A new list holding the same objects that match, so changes to them reach the source list's
     * items.
     */
    public static <T> List<T> where(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (T item : list) {
            if (predicate.evaluate(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The first match, or null when nothing matches.
     */
    public static <T> T first(List<T> list, Predicate<T> predicate) {
        if (list == null) {
            return null;
        }
        for (T item : list) {
            if (predicate.evaluate(item)) {
                return item;
            }
        }
        // A null item that matches gives null too, the same as no match.
        return null;
    }

    public static <T> boolean any(List<T> list, Predicate<T> predicate) {
        if (list == null) {
            return false;
        }
        for (T item : list) {
            if (predicate.evaluate(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every match from the list itself.
     */
    public static <T> void remove(List<T> list, Predicate<T> predicate) {
        if (list == null) {
            return;
        }
        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove would raise inside a for-each. The list must allow removal; a fixed-size or
        // unmodifiable list throws UnsupportedOperationException.
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (predicate.evaluate(iterator.next())) {
                iterator.remove();
            }
        }
    }

    public static <T, R> List<R> transform(List<T> list, TransformPredicate<T, R> predicate) {
        List<R> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (T item : list) {
            result.add(predicate.transform(item));
        }
        return result;
    }

    /**
     * Groups the values by their key; each group keeps the list's order.
     */
    public static <K, V> Map<K, List<V>> groupBy(List<V> list, GroupByKeyPredicate<K, V> predicate) {
        // A HashMap, so the groups come back in no set order. A null key is allowed and forms a
        // group of its own.
        Map<K, List<V>> result = new HashMap<>();
        if (list == null) {
            return result;
        }
        for (V item : list) {
            addToGroup(result, predicate.getKey(item), item);
        }
        return result;
    }

    /**
     * Like groupBy, but each value goes into the group of every key it gives.
     */
    public static <K, V> Map<K, List<V>> groupByList(List<V> list, GroupByKeyListPredicate<K, V> predicate) {
        Map<K, List<V>> result = new HashMap<>();
        if (list == null) {
            return result;
        }
        for (V item : list) {
            // getKeyList must not return null. A key given twice for one item puts that item into
            // the group twice.
            for (K key : predicate.getKeyList(item)) {
                addToGroup(result, key, item);
            }
        }
        return result;
    }

    /**
     * The copies are only as deep as predicate.copy makes them. A null list gives an empty list.
     */
    public static <T> List<T> clone(List<T> list, CopyPredicate<T> predicate) {
        List<T> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (T item : list) {
            result.add(predicate.copy(item));
        }
        return result;
    }

    private static <K, V> void addToGroup(Map<K, List<V>> groups, K key, V item) {
        // The group is created on its first item, so every group in the map holds at least one
        // value.
        List<V> group = groups.get(key);
        if (group == null) {
            group = new ArrayList<>();
            groups.put(key, group);
        }
        group.add(item);
    }
}
