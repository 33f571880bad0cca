// Stand-in for the crash report service (stubs/, see README).
package io.fabric.sdk.android;

public abstract class Kit {
}
