/*
 * Wraps a value in a BehaviorSubject, so get returns the latest value and each new subscriber
 * first receives the current value, then every later set.
 */
package com.zalvono.moments.util;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class ObservableProperty<T> {

    private final BehaviorSubject<T> subject;

    public ObservableProperty(T defaultValue) {
        subject = BehaviorSubject.createDefault(defaultValue);
    }

    public T get() {
        return subject.getValue();
    }

    public void set(T v) {
        subject.onNext(v);
    }

    public Observable<T> getDistinctObservable() {
        // Skips consecutive values that are equal by equals.
        return subject.distinctUntilChanged();
    }

    public Observable<T> getObservable() {
        // The identity map exposes the subject as a plain Observable, so callers cannot push
        // values into it.
        return subject.map(a -> a);
    }
}
