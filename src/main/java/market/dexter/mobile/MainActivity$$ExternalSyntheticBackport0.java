/*
 * Declares an empty final class with no fields or methods.
 */
package market.dexter.mobile;

public final class MainActivity$$ExternalSyntheticBackport0 {}
