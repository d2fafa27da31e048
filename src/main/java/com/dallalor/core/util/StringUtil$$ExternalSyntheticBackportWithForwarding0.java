/*
 * Declares an empty final class in this package with no fields or methods.
 */
package com.dallalor.core.util;

public final class StringUtil$$ExternalSyntheticBackportWithForwarding0 {}
