/*
 * Gson type token for a list of Kotlin Pairs of two strings.
 */
package com.ralnetix.launcher.servers;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import kotlin.Pair;

public final class ServersNicksType extends TypeToken<List<Pair<? extends String, ? extends String>>> {
}
