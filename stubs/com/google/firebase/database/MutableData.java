// Stand-in for Firebase Realtime Database's MutableData (the data a transaction reads and changes).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MutableData {

    /** The transaction's whole data, shared by the MutableData of its children. */
    private final Object[] holder;
    private final List<String> path;

    MutableData(Object plainValue) {
        this(new Object[]{plainValue}, Collections.emptyList());
    }

    private MutableData(Object[] holder, List<String> path) {
        this.holder = holder;
        this.path = path;
    }

    Object plain() {
        return LocalTree.getIn(holder[0], path);
    }

    public Object getValue() {
        return ValueMapper.toJava(plain());
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromPlain(plain(), valueType);
    }

    public void setValue(Object value) {
        holder[0] = LocalTree.setIn(holder[0], path, 0, ValueMapper.toPlain(value, true));
    }

    public MutableData child(String path) {
        return new MutableData(holder, LocalTree.join(this.path, LocalTree.parsePath(path)));
    }

    public boolean hasChild(String path) {
        return LocalTree.getIn(plain(), LocalTree.parsePath(path)) != null;
    }

    public boolean hasChildren() {
        Object value = plain();
        return value instanceof Map && !((Map<?, ?>) value).isEmpty();
    }

    public long getChildrenCount() {
        Object value = plain();
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<MutableData> getChildren() {
        List<MutableData> children = new ArrayList<>();
        Object value = plain();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) children.add(child(String.valueOf(key)));
        }
        return children;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
