/*
 * Declares a marker annotation with no members or retention settings.
 */
package com.dw.android.itna;

public @interface YYDTCProtect {
}
