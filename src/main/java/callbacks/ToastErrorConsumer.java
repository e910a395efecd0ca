package callbacks;

import com.calvenia.centralhub.services.IToast;

import io.reactivex.functions.Consumer;

/**
 * The usual error end of an Rx chain: the error is shown to the user as a toast. Kind 13 is the
 * only kind the app uses.
 */
public class ToastErrorConsumer implements Consumer<Throwable> {
    public final IToast toast;
    public final int kind;

    public ToastErrorConsumer(IToast toast, int kind) {
        this.toast = toast;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable throwable) {
        toast.showError(throwable);
    }
}
