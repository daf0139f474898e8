/*
 * Binds the activity_third_device2 layout, whose root is a ScrollView holding nine required views:
 * six TextViews, a ProgressBar, a nested ScrollView and a RealTimeDataGraphView from
 * com.lanrinex.tyusbsdk. Callers get an instance from inflate or bind and then reach the widgets
 * through the public final fields, while getRoot returns the outer ScrollView. bind searches in a
 * fixed order and throws on the first id it cannot find, so any returned instance has every field
 * set.
 */
package com.lanrinex.usbmaidemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrinex.tyusbsdk.RealTimeDataGraphView;
import com.lanrinex.usbmaidemo.R;

public final class ActivityThirdDevice2Binding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView clearLog;

  @NonNull
  public final TextView editTV;

  @NonNull
  public final TextView handTv;

  @NonNull
  public final TextView openCSV;

  @NonNull
  public final RealTimeDataGraphView realtimeView;

  /**
   * A separate ScrollView inside the layout, not rootView: findChildViewById only searches the
   * root's children, so the root itself can never match this id.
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
   * Private, so instances come only from bind after all nine lookups have succeeded.
   */
  private ActivityThirdDevice2Binding(@NonNull ScrollView rootView, @NonNull TextView clearLog,
      @NonNull TextView editTV, @NonNull TextView handTv, @NonNull TextView openCSV,
      @NonNull RealTimeDataGraphView realtimeView, @NonNull ScrollView scrollView,
      @NonNull ProgressBar simpleProgressBar, @NonNull TextView stopTV,
      @NonNull TextView uploadCSV) {
    this.rootView = rootView;
    this.clearLog = clearLog;
    this.editTV = editTV;
    this.handTv = handTv;
    this.openCSV = openCSV;
    this.realtimeView = realtimeView;
    this.scrollView = scrollView;
    this.simpleProgressBar = simpleProgressBar;
    this.stopTV = stopTV;
    this.uploadCSV = uploadCSV;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThirdDevice2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThirdDevice2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand afterwards, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_third_device2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThirdDevice2Binding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Because id is assigned before every lookup, a break leaves it holding the failed id. For
    // example, if realtimeView is absent, the four TextViews before it are found, id becomes
    // R.id.realtimeView, the lookup returns null, and scrollView through uploadCSV are skipped.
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

      id = R.id.realtimeView;
      // The lookup's result type is taken from the assignment, so a view under this id of another
      // class throws ClassCastException here rather than producing null.
      RealTimeDataGraphView realtimeView = ViewBindings.findChildViewById(rootView, id);
      if (realtimeView == null) {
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

      // The cast throws ClassCastException if the layout's root is not a ScrollView.
      return new ActivityThirdDevice2Binding((ScrollView) rootView, clearLog, editTV, handTv,
          openCSV, realtimeView, scrollView, simpleProgressBar, stopTV, uploadCSV);
    }
    // getResourceName gives the package:type/name form, so the message reads like
    // com.lanrinex.usbmaidemo:id/uploadCSV.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
