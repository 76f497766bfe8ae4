package com.zalvono.moments.mvvm.viewmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;
import androidx.databinding.BaseObservable;

/**
 * Base of the screen view models. The owner drives onStart, onStop and onDestroy, and keeps
 * getInstanceState() across recreation to hand it back to the next instance's constructor.
 */
public abstract class ViewModel extends BaseObservable {

    /**
     * Set once from the constructor; subclasses read it directly.
     */
    protected Context mContext;

    public ViewModel(State savedInstanceState, Context context) {
        mContext = context;
    }

    /**
     * Overrides of onStart, onStop and onDestroy must call super.
     */
    @CallSuper
    public void onStart() {
    }

    @CallSuper
    public void onStop() {
    }

    @CallSuper
    public void onDestroy() {
    }

    /**
     * Subclasses override this to return their own State subclass; the base State carries no
     * fields.
     */
    public State getInstanceState() {
        return new State(this);
    }

    /**
     * Saved form of a view model. Subclasses add their fields after the superclass part in both
     * the Parcel constructor and writeToParcel, and give their own CREATOR.
     */
    public static class State implements Parcelable {

        protected State(ViewModel viewModel) {
        }

        public State(Parcel in) {
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * A subclass without its own CREATOR is read back as a plain State and loses its own
         * fields.
         */
        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel source) {
                return new State(source);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }
}
