/*
 * Gson type token carrying the generic type ArrayList of String.
 */
package com.ralnetix.launcher.passwords;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class PasswordListType extends TypeToken<ArrayList<String>> {
}
