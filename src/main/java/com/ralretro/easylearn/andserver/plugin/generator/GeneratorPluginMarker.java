/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.ralretro.easylearn.andserver.plugin.generator;

public final class GeneratorPluginMarker {
}
