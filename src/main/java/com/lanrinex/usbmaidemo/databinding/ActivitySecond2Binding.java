/*
 * Wraps the activity_second2 layout, a LinearLayout root holding five TextViews that callers reach
 * through public final fields. Both inflate overloads build the view tree and pass it to bind.
 * bind looks up each child by id in a fixed order and either returns an instance with every field
 * set or throws, naming the first view it could not find.
 */
package com.lanrinex.usbmaidemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrinex.usbmaidemo.R;

public final class ActivitySecond2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView disconnectTV;

  @NonNull
  public final TextView leftTV;

  @NonNull
  public final TextView rightTV;

  @NonNull
  public final TextView statusTV;

  @NonNull
  public final TextView versionTV;

  private ActivitySecond2Binding(@NonNull LinearLayout rootView, @NonNull TextView disconnectTV,
      @NonNull TextView leftTV, @NonNull TextView rightTV, @NonNull TextView statusTV,
      @NonNull TextView versionTV) {
    this.rootView = rootView;
    this.disconnectTV = disconnectTV;
    this.leftTV = leftTV;
    this.rightTV = rightTV;
    this.statusTV = statusTV;
    this.versionTV = versionTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySecond2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecond2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached, with parent only supplying layout params, and
    // addView happens afterwards, so bind works on the same tree in both cases; attachToParent
    // true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_second2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecond2Binding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the view that failed.
    // For example, if leftTV is absent, disconnectTV is found, id becomes R.id.leftTV, the lookup
    // returns null, and rightTV, statusTV and versionTV are never searched.
    missingId: {
      id = R.id.disconnectTV;
      TextView disconnectTV = ViewBindings.findChildViewById(rootView, id);
      if (disconnectTV == null) {
        break missingId;
      }

      id = R.id.leftTV;
      TextView leftTV = ViewBindings.findChildViewById(rootView, id);
      if (leftTV == null) {
        break missingId;
      }

      id = R.id.rightTV;
      TextView rightTV = ViewBindings.findChildViewById(rootView, id);
      if (rightTV == null) {
        break missingId;
      }

      id = R.id.statusTV;
      TextView statusTV = ViewBindings.findChildViewById(rootView, id);
      if (statusTV == null) {
        break missingId;
      }

      id = R.id.versionTV;
      TextView versionTV = ViewBindings.findChildViewById(rootView, id);
      if (versionTV == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivitySecond2Binding((LinearLayout) rootView, disconnectTV, leftTV, rightTV,
          statusTV, versionTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
