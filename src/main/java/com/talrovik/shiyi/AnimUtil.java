/*
 * Animates views in and out. List rows grow or shrink by driving their layout height with a
 * ValueAnimator. A view group's children slide right and fade one after another, starting with the
 * last child. Each entry point reports progress through OnShowOrDismissListener: onStart when an
 * animation begins and onEnd when it finishes. Overloads without a time argument use a shared
 * default duration. The group dismissal routes child touches to a view that consumes them until
 * the cascade ends, then puts every child back.
 */
package com.talrovik.shiyi;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.HashMap;

public class AnimUtil {

    private AnimUtil() {

    }

    /**
     * Read once when the class loads, from the platform's short animation duration, and used by
     * the overloads that take no time argument.
     */
    private static int mAnimationTime = CuApp.me.getResources().getInteger(
            android.R.integer.config_shortAnimTime);

    /**
     * Callback pair used by every animation here; in the group dismissal onStart fires once per
     * child with that child, and onEnd fires once with the parent.
     */
    public static interface OnShowOrDismissListener {
        /**显示或隐藏前调用*/
        public void onStart(View v);
        /**显示或隐藏后调用*/
        public void onEnd(View v);
    }

    /**
     * No-op implementation, so callers can override only the callback they need.
     */
    public static class SimpleShowOrDismissAdapter implements OnShowOrDismissListener {

        @Override
        public void onStart(View v) {}
        @Override
        public void onEnd(View v) {}
    }

    public static void showListItem(final View showView, final OnShowOrDismissListener listener) {
        showListItem(showView, listener, mAnimationTime);
    }

    public static void dismissListItem(
            final View dismissView, final OnShowOrDismissListener listener) {
        dismissListItem(dismissView, listener, mAnimationTime);
    }

    /**
     * Collapses the view from its current measured height to 0 in time milliseconds by rewriting
     * lp.height on each frame.
     */
    public static void dismissListItem(final View dismissView,
            final OnShowOrDismissListener listener, long time) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        // The declared height, which may be MATCH_PARENT or WRAP_CONTENT rather than pixels, is
        // saved so it can be put back once the view has collapsed.
        final int lpHeight = lp.height;
        // Example: a row measured at 96 px animates 96 down to 0, while a view not yet laid out
        // has height 0 and animates from 0 to 0.
        final int originalHeight = dismissView.getHeight();
        ValueAnimator animator = ValueAnimator
                .ofInt(originalHeight, 0)
                .setDuration(time);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart(dismissView);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onEnd runs before the saved height is restored, so the listener acts while the
                // row is still collapsed.
                if (listener != null) {
                    listener.onEnd(dismissView);
                }
                lp.height = lpHeight;
                dismissView.setLayoutParams(lp);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The same LayoutParams object is mutated and reassigned, because setLayoutParams
                // is what requests the new layout pass.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    public static void showListItem(
            final View showView, final OnShowOrDismissListener listener, long time) {
        // -1 means the target height is worked out from the view itself.
        showListItem(showView, listener, time, -1);
    }

    public static void showListItem(final View showView,
            final OnShowOrDismissListener listener, long time, int height) {
        final ViewGroup.LayoutParams lp = showView.getLayoutParams();
        final int originalHeight;

        // With -1, the measured height is used if the view has been laid out, otherwise the
        // declared lp.height; any other value is the target in pixels, so height 200 animates 0 to
        // 200.
        if (height == -1) {
            if (showView.getHeight() != 0) {
                originalHeight = showView.getHeight();
            } else {
                originalHeight = lp.height;
            }
        } else {
            originalHeight = height;
        }

        ValueAnimator animator = ValueAnimator
                .ofInt(0, originalHeight)
                .setDuration(time);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart(showView);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Unlike dismissListItem, nothing is restored here: the view keeps lp.height at
                // the final pixel value originalHeight.
                if (listener != null) {
                    listener.onEnd(showView);
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                showView.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    /**
     * Starts the cascade on the last child. For its duration, every child gets a TouchDelegate
     * whose target view consumes each touch inside a rect the size of the parent.
     */
    public static void dismissViewGroup(
            final ViewGroup dismissView, final OnShowOrDismissListener listener) {
        final int childCount = dismissView.getChildCount();
        final View childView = dismissView.getChildAt(childCount - 1);
        final Rect rect = new Rect(
                0,
                0,
                dismissView.getWidth(),
                dismissView.getHeight());
        // This View only returns true from onTouchEvent, so touches routed to it are swallowed.
        final TouchDelegate touchDele = new TouchDelegate(rect, new View(CuApp.me) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        });
        // Keeps each child's previous delegate, possibly null, so dismissView can reinstate it
        // when the cascade ends.
        final HashMap<View, TouchDelegate> delegateMap = new HashMap<View, TouchDelegate>();
        for (int i = 0; i < childCount; i++) {
            final View child = dismissView.getChildAt(i);
            delegateMap.put(child, child.getTouchDelegate());
            child.setTouchDelegate(touchDele);
        }
        dismissView(dismissView, childView, listener, delegateMap);
    }

    /**
     * Slides one child right by its own width while fading it to transparent over 125 ms, then
     * recurses into the sibling before it.
     */
    private static void dismissView(final ViewGroup parent, final View child,
            final OnShowOrDismissListener listener,
            final HashMap<View, TouchDelegate> delegateMap) {
        final int itemWidth = child.getWidth();
        ViewPropertyAnimator animate =
                ViewPropertyAnimator.animate(child)
                .translationX(itemWidth)
                .alpha(0).setDuration(125)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listener != null) {
                            listener.onStart(child);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The index is looked up from the parent at end time; with three children
                        // the order is 2, then 1, then 0, and going below 0 finishes the cascade.
                        int indexOfChild = parent.indexOfChild(child) - 1;
                        if (indexOfChild >= 0) {
                            View nextChild = parent.getChildAt(indexOfChild);
                            dismissView(parent, nextChild, listener, delegateMap);
                        } else {
                            if (listener != null) {
                                listener.onEnd(parent);
                            }

                            // After onEnd has run, every child captured at the start gets alpha 1,
                            // translation 0 and its original delegate back, undoing the visual
                            // dismissal.
                            for (View childView : delegateMap.keySet()) {
                                ViewHelper.setAlpha(childView, 1);
                                ViewHelper.setTranslationX(childView, 0);
                                childView.setTouchDelegate(delegateMap.get(childView));
                            }
                        }
                    }
                });
        animate.start();
    }
}
