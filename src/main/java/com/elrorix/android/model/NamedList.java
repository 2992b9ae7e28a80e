package com.elrorix.android.model;

import java.util.List;

/**
 * A list with a section name; a null name means the list is shown without a header.
 */
public class NamedList<T> {
    private final String mName;
    private final List<T> mList;

    public NamedList(String name, List<T> list) {
        mName = name;
        mList = list;
    }

    public String getName() {
        return mName;
    }

    public List<T> getList() {
        return mList;
    }
}
