/*
 * Gives an activity typed access to the activity_third_device3 widgets, including an amplitude
 * graph, a measure view and a data graph. Instances come only from bind, called directly or
 * through the inflate overloads, which build the view tree from the layout and pass it on. bind
 * checks each child in a fixed order, and an instance exists only when every lookup succeeded, so
 * callers can use the public fields without null checks.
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

import com.lanrinex.tyusbsdk.RealTimeAmpGraphView;
import com.lanrinex.tyusbsdk.RealTimeDataGraphView;
import com.lanrinex.tyusbsdk.RealTimeMeasureView;
import com.lanrinex.usbmaidemo.R;

/**
 * Binds R.layout.activity_third_device3, a ScrollView root with nine required views, three of them
 * from com.lanrinex.tyusbsdk. There is no scrollView or editTV field here.
 */
public final class ActivityThirdDevice3Binding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RealTimeAmpGraphView ampViewId;

  @NonNull
  public final TextView clearLog;

  @NonNull
  public final TextView handTv;

  @NonNull
  public final RealTimeMeasureView measureViewId;

  @NonNull
  public final TextView openCSV;

  @NonNull
  public final RealTimeDataGraphView realtimeView;

  @NonNull
  public final ProgressBar simpleProgressBar;

  @NonNull
  public final TextView stopTV;

  @NonNull
  public final TextView uploadCSV;

  /**
   * Private, so the only path to an instance is bind, which supplies all nine children already
   * found.
   */
  private ActivityThirdDevice3Binding(@NonNull ScrollView rootView,
      @NonNull RealTimeAmpGraphView ampViewId, @NonNull TextView clearLog, @NonNull TextView handTv,
      @NonNull RealTimeMeasureView measureViewId, @NonNull TextView openCSV,
      @NonNull RealTimeDataGraphView realtimeView, @NonNull ProgressBar simpleProgressBar,
      @NonNull TextView stopTV, @NonNull TextView uploadCSV) {
    this.rootView = rootView;
    this.ampViewId = ampViewId;
    this.clearLog = clearLog;
    this.handTv = handTv;
    this.measureViewId = measureViewId;
    this.openCSV = openCSV;
    this.realtimeView = realtimeView;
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
  public static ActivityThirdDevice3Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup to build layout params for the root, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThirdDevice3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so bind runs on the same detached tree; addView follows only when
    // asked and then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_third_device3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThirdDevice3Binding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups run in alphabetical order of field name, starting with ampViewId, and the first
    // failure wins. For example, a layout lacking both handTv and stopTV stops at handTv: id then
    // holds R.id.handTv, and stopTV is never searched.
    missingId: {
      id = R.id.ampViewId;
      RealTimeAmpGraphView ampViewId = ViewBindings.findChildViewById(rootView, id);
      if (ampViewId == null) {
        break missingId;
      }

      id = R.id.clearLog;
      TextView clearLog = ViewBindings.findChildViewById(rootView, id);
      if (clearLog == null) {
        break missingId;
      }

      id = R.id.handTv;
      TextView handTv = ViewBindings.findChildViewById(rootView, id);
      if (handTv == null) {
        break missingId;
      }

      id = R.id.measureViewId;
      // A view under this id that is not a RealTimeMeasureView throws ClassCastException at this
      // assignment instead of reaching the null check.
      RealTimeMeasureView measureViewId = ViewBindings.findChildViewById(rootView, id);
      if (measureViewId == null) {
        break missingId;
      }

      id = R.id.openCSV;
      TextView openCSV = ViewBindings.findChildViewById(rootView, id);
      if (openCSV == null) {
        break missingId;
      }

      id = R.id.realtimeView;
      RealTimeDataGraphView realtimeView = ViewBindings.findChildViewById(rootView, id);
      if (realtimeView == null) {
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
      return new ActivityThirdDevice3Binding((ScrollView) rootView, ampViewId, clearLog, handTv,
          measureViewId, openCSV, realtimeView, simpleProgressBar, stopTV, uploadCSV);
    }
    // Reached only through a break, with id still holding the id of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
