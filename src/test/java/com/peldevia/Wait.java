package com.peldevia;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Lets the paused main looper run (frames, Glide, AsyncTask results) in short bounded steps.
 */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s of looper time named below; each 10 ms sleep gives
        // background threads real time to post their results.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The loop may end on its count alone, so this check decides.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met within 10 s");
    }

    /**
     * The view of a list row once the list has laid it out.
     */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * What a finished pull-to-refresh gesture does: calls the layout's refresh listener.
     */
    public static void swipeToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // A private field: if SwipeRefreshLayout renames it, getDeclaredField throws
        // NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
