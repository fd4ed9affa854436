package com.dalviria.view;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.MainThreadDisposable;

public final class RxTextView {
  private RxTextView() {
  }

  /**
   * Create an observable of {@link CharSequence} text changes on {@code view}. Values will be
   * set on {@link io.reactivex.Observer#onNext}.
   * <p>
   * <em>Note:</em> A value will be emitted immediately on subscribe.
   * <p>
   * <em>Warning:</em> The created observable keeps a strong reference to {@code view}. Unsubscribe
   * to free this reference.
   */
  public static Observable<CharSequence> textChanges(TextView view) {
    return Observable.create(new TextViewTextOnSubscribe(view));
  }

  private static final class TextViewTextOnSubscribe
          implements ObservableOnSubscribe<CharSequence> {
    private TextView mTextView;

    private TextViewTextOnSubscribe(TextView textView) {
      mTextView = textView;
    }

    @Override
    public void subscribe(final ObservableEmitter<CharSequence> emitter) throws Exception {
      // Must subscribe on the main thread. Otherwise the exception below ends the stream with
      // onError and no watcher is added.
      if(Looper.myLooper() == Looper.getMainLooper()){
        final TextWatcher watcher = new TextWatcher() {
          @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
          }

          @Override
          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if(!emitter.isDisposed()){
              // Emits a String copy, so later edits do not change values already delivered.
              emitter.onNext(charSequence.toString());
            }
          }

          @Override public void afterTextChanged(Editable editable) {
          }
        };

        emitter.setDisposable(new MainThreadDisposable() {
          @Override protected void onDispose() {
            // Disposing detaches this subscription's watcher; the view keeps its text and can be
            // subscribed to again.
            mTextView.removeTextChangedListener(watcher);
          }
        });

        // Start emitting changes.
        mTextView.addTextChangedListener(watcher);

        // Emit initial value.
         emitter.onNext(mTextView.getText().toString());
      }else{
        throw new IllegalStateException("Expected to be called on the main thread");
      }

    }
  }
}
