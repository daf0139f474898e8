/*
 * Wraps the content_third_device3 layout as a bare ConstraintLayout root with no child fields.
 * inflate creates the view and optionally attaches it, and bind only validates the root and casts
 * it.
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

public final class ContentThirdDevice3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ContentThirdDevice3Binding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentThirdDevice3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentThirdDevice3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout params here; attaching happens by hand below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.content_third_device3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentThirdDevice3Binding bind(@NonNull View rootView) {
    // The @NonNull annotation does not stop a null at run time, so this test rejects it with a
    // message naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class makes this cast throw ClassCastException.
    return new ContentThirdDevice3Binding((ConstraintLayout) rootView);
  }
}
