/*
 * Wraps the coin-toss screen's inflated layout tree in a typed holder with direct references to
 * its three buttons, the coin container and ten text views. Callers either inflate the layout
 * through one of the two inflate methods, which both end in bind, or hand an existing tree
 * straight to bind. bind looks up each of the fourteen required children by id in a fixed order
 * and builds the holder only when all are found; otherwise it throws, naming the first absent id.
 */
package com.zalsanix.referee.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsanix.referee.R;

public final class ActivityCoinTossBinding implements ViewBinding {

  /**
   * The tree root handed to bind; it must be a LinearLayout, or the cast in bind throws
   * ClassCastException after every lookup has succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is final and is set once by the constructor from a lookup that bind has
   * already checked for null.
   */
  @NonNull
  public final Button btnDone;

  @NonNull
  public final Button btnExit;

  @NonNull
  public final Button btnToss;

  @NonNull
  public final FrameLayout coin;

  @NonNull
  public final TextView tvCoin;

  @NonNull
  public final TextView tvLeftName;

  @NonNull
  public final TextView tvLeftP1;

  @NonNull
  public final TextView tvLeftP2;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvRightName;

  @NonNull
  public final TextView tvRightP1;

  @NonNull
  public final TextView tvRightP2;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, which has checked that none of these arguments is
   * null.
   */
  private ActivityCoinTossBinding(@NonNull LinearLayout rootView, @NonNull Button btnDone,
      @NonNull Button btnExit, @NonNull Button btnToss, @NonNull FrameLayout coin,
      @NonNull TextView tvCoin, @NonNull TextView tvLeftName, @NonNull TextView tvLeftP1,
      @NonNull TextView tvLeftP2, @NonNull TextView tvResult, @NonNull TextView tvRightName,
      @NonNull TextView tvRightP1, @NonNull TextView tvRightP2, @NonNull TextView tvTip,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.btnExit = btnExit;
    this.btnToss = btnToss;
    this.coin = coin;
    this.tvCoin = tvCoin;
    this.tvLeftName = tvLeftName;
    this.tvLeftP1 = tvLeftP1;
    this.tvLeftP2 = tvLeftP2;
    this.tvResult = tvResult;
    this.tvRightName = tvRightName;
    this.tvRightP1 = tvRightP1;
    this.tvRightP2 = tvRightP2;
    this.tvTip = tvTip;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the same LinearLayout object that was passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attachment, so the root's layout attributes from the XML get no
   * parent to build layout params from.
   */
  @NonNull
  public static ActivityCoinTossBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent,
   * parent.addView throws NullPointerException.
   */
  @NonNull
  public static ActivityCoinTossBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent but false lets it build layout params that suit the parent
    // without adding the view, so the view is added at most once, just below.
    View root = inflater.inflate(R.layout.activity_coin_toss, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing view fails this call even though the root may
    // already sit inside parent.
    return bind(root);
  }

  /**
   * Throws NullPointerException instead of returning null when a required child is absent.
   */
  @NonNull
  public static ActivityCoinTossBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when several are missing: with
      // btn_exit and tv_tip both absent, only btn_exit is named.
      id = R.id.btn_done;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btn_exit;
      Button btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btn_toss;
      Button btnToss = ViewBindings.findChildViewById(rootView, id);
      if (btnToss == null) {
        break missingId;
      }

      id = R.id.coin;
      FrameLayout coin = ViewBindings.findChildViewById(rootView, id);
      if (coin == null) {
        break missingId;
      }

      id = R.id.tv_coin;
      TextView tvCoin = ViewBindings.findChildViewById(rootView, id);
      if (tvCoin == null) {
        break missingId;
      }

      id = R.id.tv_left_name;
      TextView tvLeftName = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftName == null) {
        break missingId;
      }

      id = R.id.tv_left_p1;
      TextView tvLeftP1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftP1 == null) {
        break missingId;
      }

      id = R.id.tv_left_p2;
      TextView tvLeftP2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftP2 == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tv_right_name;
      TextView tvRightName = ViewBindings.findChildViewById(rootView, id);
      if (tvRightName == null) {
        break missingId;
      }

      id = R.id.tv_right_p1;
      TextView tvRightP1 = ViewBindings.findChildViewById(rootView, id);
      if (tvRightP1 == null) {
        break missingId;
      }

      id = R.id.tv_right_p2;
      TextView tvRightP2 = ViewBindings.findChildViewById(rootView, id);
      if (tvRightP2 == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityCoinTossBinding((LinearLayout) rootView, btnDone, btnExit, btnToss, coin,
          tvCoin, tvLeftName, tvLeftP1, tvLeftP2, tvResult, tvRightName, tvRightP1, tvRightP2,
          tvTip, tvTitle);
    }
    // Reached only through a break, with id still holding the lookup that failed; getResourceName
    // turns that int into its package:type/name form, such as com.zalsanix.referee:id/btn_exit,
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
