// Stand-in for androidx.viewbinding.ViewBinding from the view-binding library, which no registry
// here serves: the binding classes implement it.
package androidx.viewbinding;

import android.view.View;
import androidx.annotation.NonNull;

/** A class that holds the views of one layout. */
public interface ViewBinding {
  /** The root view of the bound layout. */
  @NonNull
  View getRoot();
}
