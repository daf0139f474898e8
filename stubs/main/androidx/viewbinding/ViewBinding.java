// Stand-in for androidx.viewbinding:viewbinding (ViewBinding), written from this project's calls.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
