/*
 * An empty final class with no members, state or behavior.
 */
package com.mivaro.ui.attrs;

public final class ResourcePlaceholder {
}
