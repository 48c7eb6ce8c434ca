/*
 * Stand-in for AMap's com.amap.api.maps.UiSettings (plain map stand-in): the switches of
 * plainmap.PlainUiSettings, which the plain map has no gestures or controls for.
 */
package com.amap.api.maps;

import plainmap.PlainUiSettings;

public class UiSettings extends PlainUiSettings {
}
