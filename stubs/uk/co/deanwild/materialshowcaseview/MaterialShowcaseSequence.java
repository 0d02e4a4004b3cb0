/*
 * Stand-in for the showcase library's MaterialShowcaseSequence (uk.co.deanwild.materialshowcaseview
 * is not served here): shows its items one after the other, each after the configured delay,
 * reports each dismissed item with its position, and remembers a single-use id in the app's
 * preferences once its last item is dismissed.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private final Activity activity;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;
    private String singleUseId;
    private OnSequenceItemDismissedListener dismissedListener;

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence singleUse(String id) {
        singleUseId = id;
        return this;
    }

    public boolean hasFired() {
        return singleUseId != null && MaterialShowcaseView.prefs(activity).getBoolean(singleUseId, false);
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        if (config != null) item.setDelay(config.delay);
        items.add(item);
        return this;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        dismissedListener = listener;
    }

    public void start() {
        if (hasFired() || items.isEmpty()) return;
        show(0);
    }

    private void show(final int position) {
        MaterialShowcaseView item = items.get(position);
        item.setListener(new MaterialShowcaseView.Listener() {
            @Override
            public void onDismissed(MaterialShowcaseView view) {
                if (dismissedListener != null) dismissedListener.onDismiss(view, position);
                if (position + 1 < items.size()) {
                    show(position + 1);
                } else if (singleUseId != null) {
                    MaterialShowcaseView.prefs(activity).edit().putBoolean(singleUseId, true).apply();
                }
            }
        });
        item.show();
    }
}
