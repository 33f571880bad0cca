// Stand-in for the crash report service (stubs/, see README).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
