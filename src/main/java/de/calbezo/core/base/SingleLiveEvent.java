package de.calbezo.core.base;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lifecycle-aware observable that sends only new updates after subscription, used for events like
 * navigation and Snackbar messages.
 * <p>
 * This avoids a common problem with events: on configuration change (like rotation) an update
 * can be emitted if the observer is active. This LiveData only calls the observer if there's an
 * explicit call to setValue() or setNull().
 * <p>
 * Note that only one observer is sent a notification.
 *
 * @param <T> The type of objects to observe.
 */

public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private static final String TAG = "SingleLiveEvent";

    private final AtomicBoolean pending = new AtomicBoolean(false);

    public void setNull() {
        // This goes through the setValue override, so the flag is set and an observer does receive
        // the null.
        setValue(null);
    }

    private void notifyObserver(Observer<? super T> observer, T value) {
        // Only the first wrapped observer to run after a setValue() call clears the flag and
        // receives the value; the others are skipped.
        if (pending.compareAndSet(true, false)) {
            observer.onChanged(value);
        }
    }

    /**
     * Adds the specified observer with the specified lifecycle owner.
     * The observer is only notified once per value that was set after subscription.
     */
    @MainThread
    @Override
    public void observe(@NonNull final LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        // Observe the internal MutableLiveData
        super.observe(owner, t -> notifyObserver(observer, t));
    }

    /**
     * Marks the value as pending and passes it on, so that the next observer notification is delivered.
     */
    @Override
    public void setValue(@Nullable final T t) {
        // Set before super.setValue so the flag is already true when observers are notified.
        pending.set(true);
        super.setValue(t);
    }
}
