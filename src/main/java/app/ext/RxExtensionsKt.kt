/*
 * RxJava disposal helpers for chaining into a CompositeDisposable and for disposing only when
 * still active.
 */
package app.ext

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

fun <T : Disposable> T.addTo(disposables: CompositeDisposable): T = apply { disposables.add(this) }

fun Disposable?.disposeIfActive() {
    if (this != null && !isDisposed) dispose()
}

/**
 * The JvmName avoids a clash with the extension above, which compiles to the same JVM signature.
 */
@JvmName("disposeIfActiveOf")
fun disposeIfActive(disposable: Disposable?) = disposable.disposeIfActive()
