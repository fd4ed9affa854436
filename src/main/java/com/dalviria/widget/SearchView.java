package com.dalviria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search input whose back key, while the keyboard is up, runs the callback instead of only hiding
 * the keyboard.
 */
public class SearchView extends AppCompatEditText {
    public interface Callback {
        void onBack();
    }

    private Callback mCallback;

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mCallback != null) {
            mCallback.onBack();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
