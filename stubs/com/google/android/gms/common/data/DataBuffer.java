// Stand-in for Google Play services' data buffers: loaded entries, readable until closed.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public class DataBuffer<T> {
    private List<T> entries;

    public DataBuffer(List<T> entries) {
        this.entries = new ArrayList<T>(entries);
    }

    public int getCount() {
        return entries.size();
    }

    public T get(int i) {
        return entries.get(i);
    }

    public void close() {
        entries = new ArrayList<T>();
    }
}
