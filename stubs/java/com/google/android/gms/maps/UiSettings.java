/*
 * Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (plain map stand-in): the
 * switches of plainmap.PlainUiSettings, which the plain map has no gestures or controls for.
 */
package com.google.android.gms.maps;

import plainmap.PlainUiSettings;

public class UiSettings extends PlainUiSettings {
}
