/*
 * Exposes a string key paired with a string value through two getters.
 */
package com.bramerix.lib.keyvalue;

public interface NamedValue {


    String getKey();

    String getValue();
}
