/*
 * Shows messages through one reused Toast, skipping a resource id or string that was shown less
 * than 4000 ms ago.
 */
package tv.fuso.fuso.util;

import android.annotation.SuppressLint;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import tv.fuso.fuso.scene.FSBaseScene;

/**
 * A wrapper for toasts that shows the provided text only if it's not currently showing.
 */
public class FSSafeToast {
    private static final int DURATION = 4000;

    private Map<Object, Long> lastShown = null;
    private Toast toast = null;

    @SuppressLint("ShowToast")
    public FSSafeToast(FSBaseScene pActivity) {
        lastShown = new HashMap<Object, Long>();
        toast = Toast.makeText(pActivity, "", Toast.LENGTH_SHORT);
    }

    /**
     * Any miss or expired entry clears the whole map, so only the last message shown can be
     * suppressed. Example: "A" shown at 0 is skipped at 3000. If "B" is shown at 1000, the map is
     * cleared, so "A" shows again at 2000.
     */
    private boolean isRecent(Object obj) {
        boolean ret = false;
        Long last = lastShown.get( obj );
        if (last == null) {
            lastShown.clear();
        } else {
            long now = System.currentTimeMillis();
            if (last + DURATION < now) {
                lastShown.clear();
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Both show methods lock the same instance, so the check and the map update cannot interleave
     * between callers.
     */
    public synchronized void show(int resId) {
        if (!isRecent(resId)) {
            toast.setText(resId);
            toast.show();
            lastShown.put(resId, System.currentTimeMillis());
        }
    }

    public synchronized void show(String msg) {
        if (!isRecent(msg)) {
            toast.setText(msg);
            toast.show();
            lastShown.put(msg, System.currentTimeMillis());
        }
    }

}
