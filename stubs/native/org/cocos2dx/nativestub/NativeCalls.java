/*
 * Stand-in for the game's native code (not part of this project): the record of every call that
 * reached it through the Robolectric shadows beside this file, in order, each with its name and
 * arguments, and the checkpoint flag that the native side would hold.
 */
package org.cocos2dx.nativestub;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeCalls {

    private static final String TAG = "NativeCalls";

    private static final List<String> sNames = new ArrayList<String>();
    private static final List<List<Object>> sArgs = new ArrayList<List<Object>>();

    /** What isRequireCheckpoint answers; resetRequireCheckpoint clears it. */
    public static volatile boolean requireCheckpoint = false;

    private NativeCalls() {
    }

    static synchronized void record(String name, Object... args) {
        sNames.add(name);
        sArgs.add(Arrays.asList(args));
        Log.i(TAG, name + Arrays.toString(args));
    }

    /** The arguments of each call of that name, in order. */
    public static synchronized List<List<Object>> of(String name) {
        List<List<Object>> result = new ArrayList<List<Object>>();
        for (int i = 0; i < sNames.size(); i++) {
            if (sNames.get(i).equals(name)) {
                result.add(sArgs.get(i));
            }
        }
        return result;
    }

    /** Every call as "name[arguments]", in order. */
    public static synchronized List<String> all() {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < sNames.size(); i++) {
            result.add(sNames.get(i) + sArgs.get(i));
        }
        return result;
    }

    public static synchronized void clear() {
        sNames.clear();
        sArgs.clear();
        requireCheckpoint = false;
    }
}
