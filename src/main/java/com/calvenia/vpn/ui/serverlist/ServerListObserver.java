/*
 * Applies one value from an observed LiveData to the views of a ServerListActivity, with the
 * `type` passed at construction choosing the branch in onChanged and so the view and cast used.
 * One class therefore serves many observers: each instance reads and writes the activity's public
 * view, adapter and dialog fields directly. The two dialog branches keep the shown dialog in an
 * activity field, so a repeated true shows nothing new and false dismisses and clears it. Each
 * branch casts the value to the one type it expects, so an observer must be paired with LiveData
 * of that element type.
 */
package com.calvenia.vpn.ui.serverlist;

import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.stridedrift.silver.R;

import java.util.List;

public final class ServerListObserver implements Observer
{

    /**
     * Owner of every view, adapter and dialog field touched below; held for the observer's whole
     * life.
     */
    public final ServerListActivity activity;
    /**
     * Selects the branch in onChanged; values 0 to 12 have their own case and any other value
     * falls to the text-color branch.
     */
    public final int type;

    public ServerListObserver(ServerListActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        switch (type) {
            case 0: {
                // Passed to the adapter's diff update, which compares it with the list the adapter
                // currently holds.
                List<ServerBean> list = (List<ServerBean>) value;
                activity.serverAdapter.setDiffNewData(list);
                break;
            }
            case 1: {
                Boolean isVisible = (Boolean) value;
                if (isVisible) {
                    // A non-null field means the dialog is already up, so a second true does not
                    // stack another one.
                    if (activity.vipDialog == null) {
                        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
                        dialog.setContent(activity.getString(R.string.app_server_list_vip_dialog_content));
                        dialog.setConfirmText(activity.getString(R.string.app_server_list_vip_dialog_confirm));
                        dialog.setCancelable(false);
                        // The dialog is not cancelable, so the confirm path through this listener
                        // is the way it is closed from its own UI.
                        dialog.listener = new ServerListActivity.VipDialogListener(activity);
                        dialog.show();
                        activity.vipDialog = dialog;
                    }
                } else {
                    // Clearing the field after dismiss lets a later true build a fresh dialog.
                    if (activity.vipDialog != null) {
                        activity.vipDialog.dismiss();
                        activity.vipDialog = null;
                    }
                }
                break;
            }
            case 2: {
                Boolean isVisible = (Boolean) value;
                if (isVisible) {
                    // Same show-once and dismiss-and-clear scheme as the VIP branch, but tracked
                    // in timeDialog and with start-aligned content.
                    if (activity.timeDialog == null) {
                        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
                        dialog.setContentStartGravity();
                        dialog.setContent(activity.getString(R.string.app_server_list_time_dialog_content));
                        dialog.setConfirmText(activity.getString(R.string.app_server_list_time_dialog_confirm));
                        dialog.setCancelable(false);
                        dialog.listener = new ServerListActivity.TimeDialogListener(activity);
                        dialog.show();
                        activity.timeDialog = dialog;
                    }
                } else {
                    if (activity.timeDialog != null) {
                        activity.timeDialog.dismiss();
                        activity.timeDialog = null;
                    }
                }
                break;
            }
            case 3: {
                Boolean isVisible = (Boolean) value;
                activity.tipLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            }
            case 4: {
                Boolean isVisible = (Boolean) value;
                activity.labelLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            }
            case 5: {
                ClashServerManager.AppServersBean.LabelBean label = (ClashServerManager.AppServersBean.LabelBean) value;
                // A null label hides the icon and blanks the text rather than leaving the previous
                // label on screen.
                if (label == null) {
                    activity.labelImage.setVisibility(View.GONE);
                    activity.labelText.setText("");
                } else {
                    String resource = label.iconUrl;
                    Integer imageId = label.iconRes;
                    // Any image load still pending for this ImageView is cleared first, so a slow
                    // earlier URL load cannot land over the new label's icon.
                    ImageUtil.getInstance().clear(activity, activity.labelImage);
                    activity.labelImage.setImageDrawable(null);
                    // iconRes wins over iconUrl when both are set; with neither the icon is
                    // hidden.
                    if (imageId != null) {
                        activity.labelImage.setVisibility(View.VISIBLE);
                        activity.labelImage.setImageResource(imageId);
                    } else if (!TextUtils.isEmpty(resource)) {
                        activity.labelImage.setVisibility(View.VISIBLE);
                        // The URL is loaded asynchronously into labelImage.
                        ImageUtil.getInstance().load(activity, resource, activity.labelImage, 0);
                    } else {
                        activity.labelImage.setVisibility(View.GONE);
                    }
                    // The label with id "none" shows a fixed string in the secondary text color
                    // instead of its own name; id must be non-null here or equals throws.
                    if (label.id.equals("none")) {
                        activity.labelText.setText(R.string.app_server_list_label_none);
                        activity.labelText.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_secondary_text));
                    } else {
                        activity.labelText.setText(label.name);
                        activity.labelText.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_text));
                    }
                }
                break;
            }
            case 6: {
                Boolean isVisible = (Boolean) value;
                activity.filterRecyclerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            }
            case 7: {
                List<ServerListViewModel.FilterBean> list = (List<ServerListViewModel.FilterBean>) value;
                activity.filterAdapter.setDiffNewData(list);
                break;
            }
            case 8: {
                Boolean isVisible = (Boolean) value;
                activity.testImage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            }
            case 9: {
                // An ARGB color int (such as 0xFFFFE1E1), not a resource id. Null removes the
                // background entirely.
                Integer backgroundColor = (Integer) value;
                if (backgroundColor == null) {
                    activity.tipLayout.setBackground(null);
                } else {
                    activity.tipLayout.setBackgroundColor(backgroundColor);
                }
                break;
            }
            case 10: {
                Boolean isVisible = (Boolean) value;
                activity.tipProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            }
            case 11: {
                Boolean isProgressTip = (Boolean) value;
                // The anchor id is written to startToEnd, and the params are then set back on tipText so
                // the view lays out again with the new constraint.
                ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) activity.tipText.getLayoutParams();
                if (isProgressTip) {
                    activity.tipImage.setVisibility(View.VISIBLE);
                    // With the progress tip the text is placed after the tip image; otherwise the
                    // image is hidden and the text sits after the progress bar.
                    layout.startToEnd = R.id.iv_tip;
                } else {
                    activity.tipImage.setVisibility(View.GONE);
                    layout.startToEnd = R.id.pb_tip;
                }
                activity.tipText.setLayoutParams(layout);
                break;
            }
            case 12: {
                // Treated as a string resource id; unboxing a null value here throws
                // NullPointerException.
                Integer textRes = (Integer) value;
                activity.tipText.setText(textRes);
                break;
            }
            default: {
                // This value is an ARGB color int, such as 0xFFFF5757, and is passed straight to
                // setTextColor.
                Integer textColor = (Integer) value;
                activity.tipText.setTextColor(textColor);
                break;
            }
        }
    }

}
