/*
 * Chains RxJava Observables with the common threading: subscribe and unsubscribe on io, and
 * observe on the Android main thread. It can also bind to a lifecycle and show or hide a loading
 * indicator. The loading variants show it on subscribe and hide it on every onNext, onError and
 * onComplete. A stream with three items therefore calls hide four times.
 */
package app.util

import app.base.ui.IBaseView
import app.base.ui.LoadingDialog
import com.trello.rxlifecycle3.LifecycleTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

// 功能: 提供rxkt的线程调度拓展方法.
fun <T> Observable<T>.applySchedulers(): Observable<T> =
        this.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * This operator adds no scheduler of its own, so each hook runs on whatever thread delivers that
 * event.
 */
fun <T> Observable<T>.withLoading(loading: LoadingDialog?): Observable<T> = this.doOnSubscribe { loading?.show() }
        .doOnError { loading?.dismiss() }
        .doOnNext { loading?.dismiss() }
        .doOnComplete { loading?.dismiss() }

/**
 * compose(lifecycle) is applied after the scheduler operators, so the transformer acts on events
 * that are already on the main thread.
 */
fun <T> Observable<T>.applySchedulers(lifecycle: LifecycleTransformer<T>): Observable<T>
        = this.applySchedulers()
        .compose(lifecycle)

/**
 * withLoading comes after observeOn, so its dismiss hooks run on the main thread, while show runs
 * on the thread that calls subscribe.
 */
fun <T> Observable<T>.applySchedulersWithLoading(ld: LoadingDialog?) =
        this.applySchedulers().withLoading(ld)

fun <T> Observable<T>.applySchedulersWithLoading(view: IBaseView): Observable<T> =
        this.applySchedulers()
                .doOnSubscribe { view.showLoading() }
                .doOnError { view.hideLoading() }
                .doOnNext { view.hideLoading() }
                .doOnComplete { view.hideLoading() }


/**
 * Errors go to ErrorPrinter and so never reach RxJava's global error handler. Completion is
 * ignored.
 */
fun <T> Observable<T>.normalSubscribe(onNext: (t: T) -> Unit): Disposable
        = subscribe(LambdaConsumer(onNext), ErrorPrinter)

/**
 * Here view.bindToLife() is composed before the schedulers, whereas applySchedulers(lifecycle)
 * composes its transformer after them.
 */
fun <T> Observable<T>.applySchedulersLifeLoading(view: IBaseView): Observable<T> =
        this.compose(view.bindToLife())
                .applySchedulers()
                .doOnSubscribe { view.showLoading() }
                .doOnComplete { view.hideLoading() }
                .doOnError { view.hideLoading() }
                .doOnNext { view.hideLoading() }
