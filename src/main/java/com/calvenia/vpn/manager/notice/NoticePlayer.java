/*
 * A banner view that plays one notice at a time. showNotice slides any item already on screen up
 * and out while a new NoticeItemView slides up from below, then waits 3 seconds before calling the
 * caller's doNext callback. On attach the view joins the shared NoticeManager's player set and
 * asks the manager to play. On detach it leaves that set, stops every animator, timer and pending
 * wait, and resets to an empty, hidden, idle state. While the content frame has not been laid out,
 * its height is unknown, so the animation waits until a Single built from ViewReadyEmitter
 * succeeds.
 */
package com.calvenia.vpn.manager.notice;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.stridedrift.silver.R;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleCreate;

public class NoticePlayer extends ConstraintLayout implements INoticePlayer {
    /**
     * Serves both as the child index and as the empty child count of contentLayout, so the item at
     * index 0 is the one currently on screen.
     */
    public static final int NONE     = 0;
    public final        FrameLayout contentLayout;

    /**
     * Starts true and turns false once showNotice runs; within this class it goes back to true
     * only when the view is detached.
     */
    public boolean idle = true;

    @Nullable
    public NoticesBean.NoticeBean playingNotice;


    // Only has item when content layout is not laid out
    @Nullable
    public ConsumerSingleObserver<Object>   subscription;
    /**
     * The running slide-out, the running slide-in and the display timer are kept so they can be
     * cancelled when a new notice arrives or the view detaches; the animators' own listeners null
     * these fields once they end or are cancelled.
     */
    public ObjectAnimator                   outAnimator;
    public ObjectAnimator                   inAnimator;
    public CountDownTimer                   timer;
    @Nullable
    public Listener                         listener;

    public NoticePlayer(
            @NonNull
                    Context context,
            @Nullable
                    AttributeSet attrs
    ) {
        super(context, attrs, 0);
        View.inflate(context, R.layout.app_notice_player, this);

        contentLayout = findViewById(R.id.fl_content);

        // At runtime the view stays hidden until a notice is shown, while the layout editor
        // preview keeps it visible.
        if (!isInEditMode()) {
            this.setVisibility(View.GONE);
        }

        this.setOnClickListener(new NoticeClickListener(this));
    }

    @Override
    public final boolean isIdle() {
            return this.idle;
    }

    @Override
    public final void showNotice(NoticesBean.NoticeBean noticeBean, Runnable doNext) {
        playingNotice = noticeBean;
        idle = false;

        // Clears playingNotice before handing control back, so getPlayingNotice reports null once
        // a notice's 3-second display has ended.
        final Runnable doNextWrapper = () -> {
            playingNotice = null;
            doNext.run();
        };
        // Both slide distances come from contentLayout's height, which only has a real value after
        // layout.
        if (contentLayout.isLaidOut()) {
            showNoticeWithAnimation(noticeBean, doNextWrapper);
        } else {
            // Disposes any earlier deferred show first, so at most one show waits for layout at a
            // time.
            cancelPendingAction();
            // A hidden (GONE) player is never laid out, so it is shown for the wait.
            this.setVisibility(View.VISIBLE);
            SingleOnSubscribe subscribeTask = new ViewReadyEmitter(this);
            Single<Object> single =
                    new SingleCreate<Object>(subscribeTask)
                            .doFinally(new ClearPendingAction(this));
            // If the wait fails, the error goes to the toast service's show instead of starting
            // the animation.
            IToast toast = CentralHub.getService(IToast.class);
            ConsumerSingleObserver<Object> observer =
                    new ConsumerSingleObserver<>(
                            ignored -> showNoticeWithAnimation(noticeBean, doNextWrapper),
                            toast::show
                    );
            single.subscribe(observer);
            // Kept so a later showNotice or a detach can dispose the wait before it fires.
            subscription = observer;
        }
    }

    @Override
    @Nullable
    public NoticesBean.NoticeBean getPlayingNotice() {
        return playingNotice;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.isInEditMode()) {
            return;
        }
        // The shared manager is created lazily by whichever player attaches or detaches first.
        if (NoticeManager.instance == null) {
            NoticeManager.instance = new NoticeManager();
        }
        NoticeManager manager = NoticeManager.instance;
        // The player is added to the set before tryPlay, so the manager already sees it when
        // deciding what to play.
        manager.players.add(this);
        manager.tryPlay(this);
    }


    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.isInEditMode()) {
            return;
        }

        if (NoticeManager.instance == null) {
            NoticeManager.instance = new NoticeManager();
        }
        NoticeManager.instance.players.remove(this);

        // The in-animator is cancelled before the timer because Animator.cancel also fires
        // onAnimationEnd, whose listener starts a new timer; cancelling the timer afterwards stops
        // that one too.
        cancelPendingAction();
        if (inAnimator != null) {
            inAnimator.cancel();
            inAnimator = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (outAnimator != null) {
            outAnimator.cancel();
            outAnimator = null;
        }
        // Whatever item is still on screen is dropped, so the next attach starts with an empty
        // frame and no slide-out.
        contentLayout.removeAllViews();
        idle = true;
        playingNotice = null;
        this.setVisibility(View.GONE);
    }

    private void cancelPendingAction() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * Runs directly when the frame is laid out, or after the layout wait. Both slides run at the
     * same time for 300 ms with linear timing; with a 40 px frame, the old item moves from 0 to
     * -40 while the new one moves from 40 to 0.
     */
    public final void showNoticeWithAnimation(NoticesBean.NoticeBean noticeBean, Runnable doNext) {
        this.setVisibility(View.VISIBLE);

        // A slide-out is needed only when an earlier item is present; for the first notice the
        // frame is empty.
        if (contentLayout.getChildCount() > NONE) {
            final NoticeItemView      currentView    = (NoticeItemView)contentLayout.getChildAt(NONE);
            final Animator.AnimatorListener outListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removes the old item once it is off screen, so afterwards the frame holds
                    // only the new item.
                    ViewParent parent = currentView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(currentView);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };
            // Cancelling a slide-out that is still running also fires its end callback, which
            // detaches that older item at once.
            if (outAnimator != null) {
                outAnimator.cancel();
                outAnimator = null;
            }
            outAnimator =
                    ObjectAnimator.ofFloat(currentView, "translationY", 0, -contentLayout.getHeight());
            outAnimator.setInterpolator(new LinearInterpolator());
            outAnimator.setDuration(300);
            outAnimator.addListener(outListener);
            outAnimator
                    .addListener(
                            new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    outAnimator = null;
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                    outAnimator = null;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            }
                    );
            outAnimator.start();
        }

        // show new notice
        final NoticeItemView noticeTextView = new NoticeItemView(getContext(), null, 0);
        noticeTextView.setGravity(Gravity.CENTER_VERTICAL);
        noticeTextView.setTextColor(0xFF4A4B4D);
        noticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        noticeTextView.setSingleLine(true);
        noticeTextView.setEllipsize(TextUtils.TruncateAt.END);
        noticeTextView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        noticeTextView.setNotice(noticeBean);
        contentLayout.addView(noticeTextView);

        final Animator.AnimatorListener inListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The 3000 ms display time starts only after the slide-in finishes; the 500 ms
                // ticks do nothing, and onFinish hands control back through doNext.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                NoticePlayer.this.timer = new CountDownTimer(3000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        doNext.run();
                    }
                }.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        if (inAnimator != null) {
            inAnimator.cancel();
            inAnimator = null;
        }
        // The new item starts one full frame height below its slot and rises into place.
        inAnimator = ObjectAnimator.ofFloat(noticeTextView, "translationY", contentLayout.getHeight(), 0);
        inAnimator.setInterpolator(new LinearInterpolator());
        inAnimator.setDuration(300);
        inAnimator.addListener(inListener);
        inAnimator
                .addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        inAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        inAnimator = null;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
        inAnimator.start();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The old value is read before super changes it, so the listener fires only on a real
        // change; setting GONE twice in a row notifies once.
        final boolean isVisibilityChanged = this.getVisibility() != visibility;

        super.setVisibility(visibility);

        if (isVisibilityChanged) {
            if (listener != null) {
                listener.onVisibilityChanged();
            }
        }
    }


    /**
     * Host callbacks; onVisibilityChanged fires from setVisibility each time visibility actually
     * changes.
     */
    public interface Listener {
        void onNoticeClicked(@NonNull NoticesBean.NoticeBean noticeBean);

        void onVisibilityChanged();

    }
}
