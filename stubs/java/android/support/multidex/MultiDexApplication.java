// Stand-in for the Android multidex library's MultiDexApplication: a plain framework Application
// (the JVM loads every class without dex files).
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
