// Stand-in for the Fabric SDK (io.fabric.sdk.android.Kit): the common type of the kits handed to
// Fabric.with / Fabric.Builder.kits. Nothing is started; each kit only records to android.util.Log.
package io.fabric.sdk.android;

/**
 * Declares no abstract methods, unlike Fabric's Kit.
 */
public abstract class Kit {
}
