package com.symeza.classifiednotifier.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SimpleCursorAdapter that keeps a checked state per row _id, for lists whose rows can be checked.
 */
public class BaseSimpleCursorAdapter extends SimpleCursorAdapter {

    /** Row _id -> checked state, in the order the rows were first seen. */
    protected final Map<String, Boolean> mCheckedStates = new LinkedHashMap<>();

    public BaseSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * Each pair holds a row _id and its checked state.
     */
    public ArrayList<Pair<String, Boolean>> getCheckedPositions() {
        ArrayList<Pair<String, Boolean>> result = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : mCheckedStates.entrySet()) {
            result.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        return result;
    }
}
