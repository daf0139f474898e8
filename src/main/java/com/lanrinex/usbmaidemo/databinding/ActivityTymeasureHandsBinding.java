/*
 * Wraps the activity_tymeasure_hands layout, whose root is a ConstraintLayout and whose children
 * are not exposed, so the binding offers only getRoot. inflate builds the tree, and bind checks
 * the root and casts it.
 */
package com.lanrinex.usbmaidemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanrinex.usbmaidemo.R;

public final class ActivityTymeasureHandsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityTymeasureHandsBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTymeasureHandsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTymeasureHandsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards only on request, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_tymeasure_hands, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTymeasureHandsBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at run time, so this explicit test is what turns a null argument
    // into a NullPointerException named rootView before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a ConstraintLayout.
    return new ActivityTymeasureHandsBinding((ConstraintLayout) rootView);
  }
}
