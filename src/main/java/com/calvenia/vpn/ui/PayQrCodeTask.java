/*
 * Drives the payment QR code screen of PayQRCodeActivity, with each RxJava role chosen by mode.
 * subscribe() renders the activity's paySession as a QR bitmap and emits either that bitmap or an
 * ApiException. In the default mode, accept() shows the bitmap with a logo matching payType and
 * reveals the save button. apply() snapshots codeLayout into a bitmap and returns a Single that
 * saves it as a PNG on the io scheduler. In mode 1, accept() receives the saved Uri, toasts
 * success and opens the matching payment app if it is installed; onBack() hands the back press to
 * the activity's finish dialog.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.uikit.util.AlbumImageSaver;
import com.calvenia.uikit.util.AlbumUtil;
import com.calvenia.uikit.util.QRCodeUtil;
import com.calvenia.uikit.util.StartActivityUtil;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.stridedrift.silver.R;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicInteger;

public final class PayQrCodeTask implements Function, Consumer, CommonNavView.Listener, SingleOnSubscribe {
    /**
     * Only affects accept(): 1 handles a saved image Uri, and every other value handles a freshly
     * created QR bitmap.
     */
    public final int mode;
    public final PayQRCodeActivity activity;


    public PayQrCodeTask(PayQRCodeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void accept(Object obj) {
        PayQRCodeActivity payQRCodeActivity = this.activity;
        switch (mode) {
            case 1:
                Uri uri = (Uri) obj;
                String payTypeKey = PayQRCodeActivity.EXTRA_PAY_TYPE;
                CentralHub.getService(IToast.class).show(R.string.app_common_save_success);
                // Only the two payTypes with a deep link get an app launch; every other payType
                // stops after the toast.
                if ("alipay".equals(payQRCodeActivity.payType)) {
                    // When the app is not installed, nothing is launched and the toast alone
                    // reports the save.
                    if (AppUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
                        // The intent carries only the app's URI scheme, with no payment data
                        // attached.
                        Intent alipayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://"));
                        StartActivityUtil.getInstance().getClass();
                        StartActivityUtil.startActivity(alipayIntent);
                        return;
                    }
                    return;
                }
                if ("wechat".equals(payQRCodeActivity.payType)) {
                    if (AppUtils.isAppInstalled("com.tencent.mm")) {
                        Intent wechatIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"));
                        StartActivityUtil.getInstance().getClass();
                        StartActivityUtil.startActivity(wechatIntent);
                        return;
                    }
                    return;
                }
                return;
            default:
                // Default mode: obj is the bitmap emitted by subscribe().
                Bitmap bitmap = (Bitmap) obj;
                payQRCodeActivity.codeImage.setImageBitmap(bitmap);
                payQRCodeActivity.logoImage.setVisibility(View.VISIBLE);
                String payType = payQRCodeActivity.payType;
                // payType.getClass() throws NullPointerException for a null payType before the
                // string switch is reached.
                payType.getClass();
                switch (payType) {
                    case "alipay":
                        payQRCodeActivity.logoImage.setImageResource(R.drawable.app_pay_qrcode_alipay);
                        break;
                    // Three payTypes share one logo, and any unlisted payType falls to the generic
                    // logo.
                    case "usdt":
                    case "erc20":
                    case "pyusd":
                        payQRCodeActivity.logoImage.setImageResource(R.drawable.app_pay_qrcode_usdt);
                        break;
                    case "qq":
                        payQRCodeActivity.logoImage.setImageResource(R.drawable.app_pay_qrcode_qq);
                        break;
                    case "union_pay":
                        payQRCodeActivity.logoImage.setImageResource(R.drawable.app_pay_qrcode_union_pay);
                        break;
                    case "wechat":
                        payQRCodeActivity.logoImage.setImageResource(R.drawable.app_pay_qrcode_wechat);
                        break;
                    default:
                        payQRCodeActivity.logoImage.setImageResource(R.drawable.app_pay_qrcode_unknown);
                        break;
                }
                // The save button appears only after a code is on screen, so apply() snapshots a
                // layout that already holds it.
                payQRCodeActivity.saveButton.setVisibility(View.VISIBLE);
                return;
        }
    }

    @Override // io.reactivex.functions.Function
    public Object apply(Object obj) {
        Optional optional = (Optional) obj;
        // Captures codeLayout as drawn, including the logo overlay; the incoming Optional serves
        // only as a trigger.
        Bitmap bitmap = ImageUtils.view2Bitmap(this.activity.codeLayout);
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        AtomicInteger atomicInteger = AlbumUtil.sequence;
        AlbumImageSaver albumImageSaver = new AlbumImageSaver(compressFormat, bitmap);
        // The returned Single is not subscribed here, so the save runs only when the caller
        // subscribes to it.
        return new SingleCreate(albumImageSaver).subscribeOn(Schedulers.io());
    }

    @Override // com.calvenia.vpn.ui.common.CommonNavView.Listener
    public void onBack() {
        String payTypeKey = PayQRCodeActivity.EXTRA_PAY_TYPE;
        // Back does not finish the screen directly; the activity's finish dialog decides.
        this.activity.showFinishDialog();
    }

    @Override // io.reactivex.SingleOnSubscribe
    public void subscribe(SingleEmitter singleEmitter) {
        PayQRCodeActivity payQRCodeActivity = this.activity;
        // A null bitmap from createQRCode is the only failure path; it becomes an ApiException
        // with code 0 that carries the localized message.
        Bitmap bitmap = QRCodeUtil.createQRCode(payQRCodeActivity.paySession);
        if (bitmap == null) {
            singleEmitter.onError(new ApiException(payQRCodeActivity.getString(R.string.app_pay_qr_code_create_failed), 0, null));
        } else {
            singleEmitter.onSuccess(bitmap);
        }
    }
}
