/*
 * Gives the scoring screen typed, non-null references to the views of the activity_scoring layout.
 * Both inflate overloads end in bind. Bind looks up each required id under the root in a fixed
 * order and hands all of them to the private constructor, so a binding exists only once every view
 * has been found. The first id that cannot be found stops the lookup, and a NullPointerException
 * reports it by its resource name. The fields are final and set once, so a binding always points
 * at the views of the one tree it was made from.
 */
package com.zalsanix.referee.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsanix.referee.R;

/**
 * Typed handles to the views in activity_scoring that carry these ids. All of them are required.
 */
public final class ActivityScoringBinding implements ViewBinding {

  /**
   * Root of the inflated tree, returned by getRoot. Bind casts the view it is given to
   * LinearLayout, so the layout's top element has to be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnExit;

  @NonNull
  public final Button btnHighlight;

  @NonNull
  public final Button btnLogToggle;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final Button btnScoreLeft;

  @NonNull
  public final Button btnScoreRight;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final Button btnSwapCourt;

  @NonNull
  public final Button btnSwapLeft;

  @NonNull
  public final Button btnSwapRight;

  @NonNull
  public final Button btnWithdraw;

  /**
   * The scoring tests read this container as a table: each child is a row whose own children are
   * TextViews.
   */
  @NonNull
  public final LinearLayout logBody;

  /**
   * Scroll wrapper around the score log. In the scoring tests the log toggle switches its
   * visibility between VISIBLE and GONE.
   */
  @NonNull
  public final HorizontalScrollView scoreLog;

  /**
   * Each of the four slot views shows one player. The scoring tests read them in the order slotLl,
   * slotLr, slotRl, slotRr, and the server's slot gets a marker after the name.
   */
  @NonNull
  public final TextView slotLl;

  @NonNull
  public final TextView slotLr;

  @NonNull
  public final TextView slotRl;

  @NonNull
  public final TextView slotRr;

  @NonNull
  public final TextView tvCourt;

  @NonNull
  public final TextView tvLeftTeam;

  @NonNull
  public final TextView tvMatchNo;

  @NonNull
  public final TextView tvRightTeam;

  @NonNull
  public final TextView tvScore;

  private ActivityScoringBinding(@NonNull LinearLayout rootView, @NonNull Button btnExit,
      @NonNull Button btnHighlight, @NonNull Button btnLogToggle, @NonNull Button btnRefresh,
      @NonNull Button btnScoreLeft, @NonNull Button btnScoreRight, @NonNull Button btnStart,
      @NonNull Button btnSwapCourt, @NonNull Button btnSwapLeft, @NonNull Button btnSwapRight,
      @NonNull Button btnWithdraw, @NonNull LinearLayout logBody,
      @NonNull HorizontalScrollView scoreLog, @NonNull TextView slotLl, @NonNull TextView slotLr,
      @NonNull TextView slotRl, @NonNull TextView slotRr, @NonNull TextView tvCourt,
      @NonNull TextView tvLeftTeam, @NonNull TextView tvMatchNo, @NonNull TextView tvRightTeam,
      @NonNull TextView tvScore) {
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.btnHighlight = btnHighlight;
    this.btnLogToggle = btnLogToggle;
    this.btnRefresh = btnRefresh;
    this.btnScoreLeft = btnScoreLeft;
    this.btnScoreRight = btnScoreRight;
    this.btnStart = btnStart;
    this.btnSwapCourt = btnSwapCourt;
    this.btnSwapLeft = btnSwapLeft;
    this.btnSwapRight = btnSwapRight;
    this.btnWithdraw = btnWithdraw;
    this.logBody = logBody;
    this.scoreLog = scoreLog;
    this.slotLl = slotLl;
    this.slotLr = slotLr;
    this.slotRl = slotRl;
    this.slotRr = slotRr;
    this.tvCourt = tvCourt;
    this.tvLeftTeam = tvLeftTeam;
    this.tvMatchNo = tvMatchNo;
    this.tvRightTeam = tvRightTeam;
    this.tvScore = tvScore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so no parent layout params apply to the root.
   */
  @NonNull
  public static ActivityScoringBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false, because attaching calls addView on it.
   */
  @NonNull
  public static ActivityScoringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachment off, LayoutInflater returns the layout's own root rather than parent, which
    // is what bind needs. Attaching is then done by hand with addView.
    View root = inflater.inflate(R.layout.activity_scoring, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if btn_refresh were absent, the lookups for btn_exit, btn_highlight and
   * btn_log_toggle would succeed. At the break, id would still hold R.id.btn_refresh, and the
   * exception would name that id. Later ids are never looked up.
   */
  @NonNull
  public static ActivityScoringBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each failed lookup breaks out of this labelled block. That skips the return, so control
    // falls through to the throw below with id still set to the failing view.
    missingId: {
      id = R.id.btn_exit;
      Button btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btn_highlight;
      Button btnHighlight = ViewBindings.findChildViewById(rootView, id);
      if (btnHighlight == null) {
        break missingId;
      }

      id = R.id.btn_log_toggle;
      Button btnLogToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnLogToggle == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_score_left;
      Button btnScoreLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnScoreLeft == null) {
        break missingId;
      }

      id = R.id.btn_score_right;
      Button btnScoreRight = ViewBindings.findChildViewById(rootView, id);
      if (btnScoreRight == null) {
        break missingId;
      }

      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btn_swap_court;
      Button btnSwapCourt = ViewBindings.findChildViewById(rootView, id);
      if (btnSwapCourt == null) {
        break missingId;
      }

      id = R.id.btn_swap_left;
      Button btnSwapLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnSwapLeft == null) {
        break missingId;
      }

      id = R.id.btn_swap_right;
      Button btnSwapRight = ViewBindings.findChildViewById(rootView, id);
      if (btnSwapRight == null) {
        break missingId;
      }

      id = R.id.btn_withdraw;
      Button btnWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw == null) {
        break missingId;
      }

      id = R.id.log_body;
      LinearLayout logBody = ViewBindings.findChildViewById(rootView, id);
      if (logBody == null) {
        break missingId;
      }

      id = R.id.score_log;
      HorizontalScrollView scoreLog = ViewBindings.findChildViewById(rootView, id);
      if (scoreLog == null) {
        break missingId;
      }

      id = R.id.slot_ll;
      TextView slotLl = ViewBindings.findChildViewById(rootView, id);
      if (slotLl == null) {
        break missingId;
      }

      id = R.id.slot_lr;
      TextView slotLr = ViewBindings.findChildViewById(rootView, id);
      if (slotLr == null) {
        break missingId;
      }

      id = R.id.slot_rl;
      TextView slotRl = ViewBindings.findChildViewById(rootView, id);
      if (slotRl == null) {
        break missingId;
      }

      id = R.id.slot_rr;
      TextView slotRr = ViewBindings.findChildViewById(rootView, id);
      if (slotRr == null) {
        break missingId;
      }

      id = R.id.tv_court;
      TextView tvCourt = ViewBindings.findChildViewById(rootView, id);
      if (tvCourt == null) {
        break missingId;
      }

      id = R.id.tv_left_team;
      TextView tvLeftTeam = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTeam == null) {
        break missingId;
      }

      id = R.id.tv_match_no;
      TextView tvMatchNo = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchNo == null) {
        break missingId;
      }

      id = R.id.tv_right_team;
      TextView tvRightTeam = ViewBindings.findChildViewById(rootView, id);
      if (tvRightTeam == null) {
        break missingId;
      }

      id = R.id.tv_score;
      TextView tvScore = ViewBindings.findChildViewById(rootView, id);
      if (tvScore == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded. The cast throws ClassCastException if rootView
      // is not a LinearLayout.
      return new ActivityScoringBinding((LinearLayout) rootView, btnExit, btnHighlight,
          btnLogToggle, btnRefresh, btnScoreLeft, btnScoreRight, btnStart, btnSwapCourt,
          btnSwapLeft, btnSwapRight, btnWithdraw, logBody, scoreLog, slotLl, slotLr, slotRl, slotRr,
          tvCourt, tvLeftTeam, tvMatchNo, tvRightTeam, tvScore);
    }
    // getResourceName yields the full package:type/entry name, so the message points at the exact
    // view id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
