/*
 * Stand-in for the crash-reporting SDK's base class of the kits that Fabric starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
