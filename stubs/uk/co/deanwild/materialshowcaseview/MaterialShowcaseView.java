/*
 * Stand-in for the showcase library's MaterialShowcaseView (uk.co.deanwild.materialshowcaseview
 * is not served here): an overlay over the whole activity that dims the screen in the mask colour,
 * leaves the target framed (circle, rectangle or no shape, with the padding), shows the title,
 * content and dismiss texts in their colours, and goes away on a touch when asked. A single-use id
 * is remembered in the app's preferences once the view is dismissed.
 */
package uk.co.deanwild.materialshowcaseview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS = "material_showcaseview_prefs";
    private static final int SHAPE_NONE = 0, SHAPE_CIRCLE = 1, SHAPE_RECTANGLE = 2;

    private final Activity activity;
    private final LinearLayout texts;
    private final TextView title, content, dismiss;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int shape = SHAPE_CIRCLE, shapePadding = 10, gravity = -1;
    private boolean dismissOnTouch, fullWidth;
    private long delay;
    private String singleUseId;
    private Listener listener;

    /**
     * This package-private listener is the stub's only dismissal callback, and a sequence sets it;
     * the library's views take public IShowcaseListener objects that are told both when the view
     * is shown and when it is dismissed.
     */
    interface Listener {
        void onDismissed(MaterialShowcaseView view);
    }

    public MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        maskPaint.setColor(0xDD000000);
        texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(24);
        texts.setPadding(pad, pad, pad, pad);
        title = text(22, Typeface.DEFAULT_BOLD);
        content = text(16, Typeface.DEFAULT);
        // The dismiss text here is only a label with no click handling, so the view goes away only
        // on a touch of the overlay with dismiss-on-touch set; in the showcase library a tap on
        // the dismiss button dismisses the view either way.
        dismiss = text(16, Typeface.DEFAULT);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView text(float size, Typeface typeface) {
        TextView view = new TextView(activity);
        view.setTextSize(size);
        view.setTypeface(typeface);
        view.setTextColor(0xFFFFFFFF);
        view.setVisibility(GONE);
        view.setPadding(0, 0, 0, dp(8));
        texts.addView(view);
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public static void resetSingleUse(Context context, String id) {
        prefs(context).edit().remove(id).apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    boolean hasFired() {
        return singleUseId != null && prefs(activity).getBoolean(singleUseId, false);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    /** Adds the overlay to the activity after the delay; a fired single-use view is not shown. */
    void show() {
        if (hasFired()) return;
        // After the delay the overlay appears at once, without the library's fade-in, and hide
        // removes it without fading it out.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                placeTexts();
            }
        }, delay);
    }

    private void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        if (singleUseId != null) prefs(activity).edit().putBoolean(singleUseId, true).apply();
        if (listener != null) listener.onDismissed(this);
    }

    private int[] targetBounds() {
        if (target == null) return null;
        int[] here = new int[2], there = new int[2];
        getLocationInWindow(here);
        target.getLocationInWindow(there);
        int left = there[0] - here[0], top = there[1] - here[1];
        return new int[]{left, top, left + target.getWidth(), top + target.getHeight()};
    }

    /** The texts go below a target in the upper half of the screen, above one in the lower half. */
    private void placeTexts() {
        LayoutParams params = (LayoutParams) texts.getLayoutParams();
        int[] bounds = targetBounds();
        int height = ((View) getParent()).getHeight();
        if (gravity != -1 || bounds == null) {
            params.gravity = gravity != -1 ? gravity : Gravity.CENTER;
        } else if ((bounds[1] + bounds[3]) / 2 < height / 2) {
            params.gravity = Gravity.TOP;
            params.topMargin = bounds[3] + shapePadding;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = height - bounds[1] + shapePadding;
        }
        texts.setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] bounds = targetBounds();
        if (bounds == null || shape == SHAPE_NONE) {
            canvas.drawColor(maskPaint.getColor());
            return;
        }
        Path hole = new Path();
        if (shape == SHAPE_CIRCLE) {
            float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + shapePadding;
            hole.addCircle((bounds[0] + bounds[2]) / 2f, (bounds[1] + bounds[3]) / 2f, radius, Path.Direction.CW);
        } else {
            int left = fullWidth ? 0 : bounds[0] - shapePadding;
            int right = fullWidth ? getWidth() : bounds[2] + shapePadding;
            hole.addRect(left, bounds[1] - shapePadding, right, bounds[3] + shapePadding, Path.Direction.CW);
        }
        // Everything outside the frame is dimmed
        hole.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(hole, maskPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) hide();
        // The overlay takes every touch while it is shown
        return true;
    }

    public static class Builder {

        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            return show(view.title, text);
        }

        public Builder setContentText(CharSequence text) {
            return show(view.content, text);
        }

        public Builder setDismissText(CharSequence text) {
            return show(view.dismiss, text);
        }

        private Builder show(TextView textView, CharSequence text) {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
            return this;
        }

        public Builder setTitleTextColor(int color) {
            view.title.setTextColor(color);
            return this;
        }

        public Builder setContentTextColor(int color) {
            view.content.setTextColor(color);
            return this;
        }

        public Builder setDismissTextColor(int color) {
            view.dismiss.setTextColor(color);
            return this;
        }

        public Builder setDismissStyle(Typeface typeface) {
            view.dismiss.setTypeface(typeface);
            return this;
        }

        public Builder setMaskColour(int color) {
            view.maskPaint.setColor(color);
            return this;
        }

        public Builder withoutShape() {
            view.shape = SHAPE_NONE;
            return this;
        }

        public Builder withCircleShape() {
            view.shape = SHAPE_CIRCLE;
            return this;
        }

        public Builder withRectangleShape(boolean fullWidth) {
            view.shape = SHAPE_RECTANGLE;
            view.fullWidth = fullWidth;
            return this;
        }

        public Builder setShapePadding(int padding) {
            view.shapePadding = padding;
            return this;
        }

        public Builder setGravity(int gravity) {
            view.gravity = gravity;
            return this;
        }

        public Builder setDelay(int delay) {
            view.delay = delay;
            return this;
        }

        public Builder singleUse(String id) {
            view.singleUseId = id;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }

        public MaterialShowcaseView show() {
            view.show();
            return view;
        }
    }
}
