// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK): the base type of the kits handed to Fabric.Builder.
package io.fabric.sdk.android;

public abstract class Kit {
}
