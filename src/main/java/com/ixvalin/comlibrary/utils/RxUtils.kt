/*
 * Builds a stream of an EditText's text as strings, emitting only after typing pauses for 300 ms.
 * Each value is converted to String before debounce, so later operators get a fixed value rather
 * than a CharSequence that may still change. debounce without a scheduler emits on RxJava's
 * computation scheduler, so subscribers that touch views need observeOn the main thread.
 */
package com.ixvalin.comlibrary.utils

import android.widget.EditText
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

object RxUtils {

    /**
     * 输入框文字变化 (含当前文字), 停顿 300ms 后发出
     */
    fun createTextChangeObservable(et: EditText): Observable<String> =
            RxTextView.textChanges(et)
                    .map { it.toString() }
                    .debounce(300, TimeUnit.MILLISECONDS)
}
