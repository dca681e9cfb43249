// Stand-in for the Android support library's DialogFragment: the framework DialogFragment does the work.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.framework, tag);
    }
}
