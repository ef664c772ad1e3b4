/*
 * Shows short toasts one after another: the queue's head is the toast on screen, and every 2
 * seconds showNext drops it and shows the next. enqueueToast counts every accepted toast. Once
 * five have been accepted, the next call empties the queue, resets the count and drops its own
 * message, so the sixth is lost and the seventh starts afresh.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.LinkedList;

public class ToastManager {

    private static final int MAX_TOASTS = 5; // Maksimum toast gösterilme sınırı
    private static final int SHORT_TOAST_MS = 2000; // Kısa toast ekranda bu kadar kalır

    private final Context context;
    private final LinkedList<Toast> toastQueue = new LinkedList<>();
    /**
     * Bound to the main looper so the timed showNext callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int shownCount = 0; // Gösterilen toast sayısını tutacak sayaç

    public ToastManager(Context context) {
        this.context = context;
    }

    private void showNext() {
        toastQueue.poll(); // İlk elemanı kaldır

        if (!toastQueue.isEmpty()) {
            Toast nextToast = toastQueue.peek();
            nextToast.show();
            handler.postDelayed(this::showNext, SHORT_TOAST_MS);
        }
    }

    private void clearQueue() {
        while (!toastQueue.isEmpty()) {
            toastQueue.poll();
        }
        shownCount = 0;
    }


    /**
     * Cancels and removes every queued toast but leaves shownCount unchanged.
     */
    public void cancelAll() {
        while (!toastQueue.isEmpty()) {
            Toast toast = toastQueue.poll();
            toast.cancel();

        }
    }

    public void enqueueToast(String message) {
        // Eğer sınıra ulaşıldıysa kuyruğu temizle ve yeniden başla
        if (shownCount >= MAX_TOASTS) {
            clearQueue();
            return;
        }

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toastQueue.offer(toast);

        // Only a toast that lands in an empty queue is shown here; later ones wait for the running
        // showNext chain.
        if (toastQueue.size() == 1) {
            toast.show();
            handler.postDelayed(this::showNext, SHORT_TOAST_MS);
        }

        // Gösterilen toast sayacını arttır
        shownCount++;
    }
}
