/*
 * Stand-in for the Cocos2d-x engine's Lua-Java bridge. There is no Lua state here: each call the
 * Java side makes to a Lua function is recorded, in order, for the start runner and the tests.
 */
package org.cocos2dx.lib;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** Every (Lua function id, string) the game has received. */
    public static final List<Pair<Integer, String>> calls = Collections.synchronizedList(new ArrayList<>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        calls.add(new Pair<>(luaFunctionId, value));
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return 0;
    }
}
