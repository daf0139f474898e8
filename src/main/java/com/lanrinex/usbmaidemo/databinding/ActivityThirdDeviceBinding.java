/*
 * Binds the activity_third_device layout, a LinearLayout root with nine required views: seven
 * TextViews, including realTimeTextView, plus a ScrollView and a ProgressBar. The inflate
 * overloads build the tree and hand it to bind, which finds each child by id in a fixed order. A
 * complete lookup yields an instance whose public fields are all non-null, and any gap throws
 * NullPointerException naming the first missing id.
 */
package com.lanrinex.usbmaidemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrinex.usbmaidemo.R;

public final class ActivityThirdDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clearLog;

  @NonNull
  public final TextView editTV;

  @NonNull
  public final TextView handTv;

  @NonNull
  public final TextView openCSV;

  @NonNull
  public final TextView realTimeTextView;

  /**
   * Found by searching below the root, so it is a child ScrollView distinct from the LinearLayout
   * that getRoot returns.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ProgressBar simpleProgressBar;

  @NonNull
  public final TextView stopTV;

  @NonNull
  public final TextView uploadCSV;

  /**
   * Private, so instances exist only after bind has located every view.
   */
  private ActivityThirdDeviceBinding(@NonNull LinearLayout rootView, @NonNull TextView clearLog,
      @NonNull TextView editTV, @NonNull TextView handTv, @NonNull TextView openCSV,
      @NonNull TextView realTimeTextView, @NonNull ScrollView scrollView,
      @NonNull ProgressBar simpleProgressBar, @NonNull TextView stopTV,
      @NonNull TextView uploadCSV) {
    this.rootView = rootView;
    this.clearLog = clearLog;
    this.editTV = editTV;
    this.handTv = handTv;
    this.openCSV = openCSV;
    this.realTimeTextView = realTimeTextView;
    this.scrollView = scrollView;
    this.simpleProgressBar = simpleProgressBar;
    this.stopTV = stopTV;
    this.uploadCSV = uploadCSV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThirdDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThirdDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params; attaching is done by hand
    // afterwards, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_third_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThirdDeviceBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Setting id before each lookup lets a break carry the failed id out of the block. For
    // example, a layout without scrollView passes the first five lookups, id becomes
    // R.id.scrollView, the lookup returns null, and simpleProgressBar, stopTV and uploadCSV are
    // not searched.
    missingId: {
      id = R.id.clearLog;
      TextView clearLog = ViewBindings.findChildViewById(rootView, id);
      if (clearLog == null) {
        break missingId;
      }

      id = R.id.editTV;
      TextView editTV = ViewBindings.findChildViewById(rootView, id);
      if (editTV == null) {
        break missingId;
      }

      id = R.id.handTv;
      TextView handTv = ViewBindings.findChildViewById(rootView, id);
      if (handTv == null) {
        break missingId;
      }

      id = R.id.openCSV;
      TextView openCSV = ViewBindings.findChildViewById(rootView, id);
      if (openCSV == null) {
        break missingId;
      }

      // Here the real-time output is a plain TextView, so a view of another class under this id
      // throws ClassCastException at this assignment.
      id = R.id.realTimeTextView;
      TextView realTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (realTimeTextView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.simpleProgressBar;
      ProgressBar simpleProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (simpleProgressBar == null) {
        break missingId;
      }

      id = R.id.stopTV;
      TextView stopTV = ViewBindings.findChildViewById(rootView, id);
      if (stopTV == null) {
        break missingId;
      }

      id = R.id.uploadCSV;
      TextView uploadCSV = ViewBindings.findChildViewById(rootView, id);
      if (uploadCSV == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityThirdDeviceBinding((LinearLayout) rootView, clearLog, editTV, handTv,
          openCSV, realTimeTextView, scrollView, simpleProgressBar, stopTV, uploadCSV);
    }
    // Reached only by a break; the message names the resource for the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
