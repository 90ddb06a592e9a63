package com.hpplay.sdk.sink.util;

/**
 * upgrade.support.ContextPath under the name the loader and APIFileUtil use.
 */
public class ContextPath extends com.hpplay.sdk.sink.upgrade.support.ContextPath {
}
