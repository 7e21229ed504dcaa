/*
 * Wraps the entry screen's layout tree in a typed holder with fields for three buttons, two text
 * inputs, a RecyclerView, a Spinner and two text views. Both inflate methods end in bind, which
 * can also be given a tree inflated elsewhere. bind resolves the nine required children by id in a
 * fixed order and constructs the holder only when none is absent; otherwise it throws with the
 * resource name of the first absent id.
 */
package com.zalsanix.referee.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsanix.referee.R;

public final class ActivityEntryBinding implements ViewBinding {

  /**
   * Root of the bound tree; bind casts the view it receives to LinearLayout, so any other root
   * type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDiscover;

  @NonNull
  public final Button btnEnter;

  @NonNull
  public final Button btnScan;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etPwd;

  @NonNull
  public final RecyclerView rvFound;

  @NonNull
  public final Spinner spinCourt;

  @NonNull
  public final TextView tvFoundHint;

  @NonNull
  public final TextView tvMsg;

  /**
   * Reachable only from bind, after every argument has been found non-null.
   */
  private ActivityEntryBinding(@NonNull LinearLayout rootView, @NonNull Button btnDiscover,
      @NonNull Button btnEnter, @NonNull Button btnScan, @NonNull EditText etCode,
      @NonNull EditText etPwd, @NonNull RecyclerView rvFound, @NonNull Spinner spinCourt,
      @NonNull TextView tvFoundHint, @NonNull TextView tvMsg) {
    this.rootView = rootView;
    this.btnDiscover = btnDiscover;
    this.btnEnter = btnEnter;
    this.btnScan = btnScan;
    this.etCode = etCode;
    this.etPwd = etPwd;
    this.rvFound = rvFound;
    this.spinCourt = spinCourt;
    this.tvFoundHint = tvFoundHint;
    this.tvMsg = tvMsg;
  }

  /**
   * Hands back the root given to bind, the view to pass to setContentView or add to a container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, delegating to the three-argument form.
   */
  @NonNull
  public static ActivityEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since the add below calls parent.addView
   * directly.
   */
  @NonNull
  public static ActivityEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and then adding by hand keeps parent-derived layout params while
    // letting bind run on the root itself.
    View root = inflater.inflate(R.layout.activity_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A missing child ends in NullPointerException; the caller never receives a partly filled
   * holder.
   */
  @NonNull
  public static ActivityEntryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in field order, so if btn_discover and tv_msg are both missing the message
      // names btn_discover.
      id = R.id.btn_discover;
      Button btnDiscover = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscover == null) {
        break missingId;
      }

      id = R.id.btn_enter;
      Button btnEnter = ViewBindings.findChildViewById(rootView, id);
      if (btnEnter == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.et_code;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_pwd;
      EditText etPwd = ViewBindings.findChildViewById(rootView, id);
      if (etPwd == null) {
        break missingId;
      }

      id = R.id.rv_found;
      RecyclerView rvFound = ViewBindings.findChildViewById(rootView, id);
      if (rvFound == null) {
        break missingId;
      }

      id = R.id.spin_court;
      Spinner spinCourt = ViewBindings.findChildViewById(rootView, id);
      if (spinCourt == null) {
        break missingId;
      }

      id = R.id.tv_found_hint;
      TextView tvFoundHint = ViewBindings.findChildViewById(rootView, id);
      if (tvFoundHint == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      return new ActivityEntryBinding((LinearLayout) rootView, btnDiscover, btnEnter, btnScan,
          etCode, etPwd, rvFound, spinCourt, tvFoundHint, tvMsg);
    }
    // id still holds the failed lookup here; its resource name, in the package:type/name form,
    // completes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
