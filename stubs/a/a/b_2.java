// Stand-in for the renamed RxJava 2 Observable: a thin wrapper that hands on to io.reactivex.Observable.
package a.a;

import a.a.d.d;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class b_2<T> {
    private final Observable<T> observable;

    private b_2(Observable<T> observable) {
        this.observable = observable;
    }

    // create
    public static <T> b_2<T> a(final e_2<T> source) {
        return new b_2<>(Observable.create(emitter -> source.a(new c_2<>(emitter))));
    }

    // subscribeOn
    public b_2<T> b(Scheduler scheduler) {
        return new b_2<>(observable.subscribeOn(scheduler));
    }

    // observeOn
    public b_2<T> a(Scheduler scheduler) {
        return new b_2<>(observable.observeOn(scheduler));
    }

    // subscribe
    public void a() {
        observable.subscribe();
    }

    // subscribe(onNext, onError)
    public void a(final d<? super T> onNext, final d<? super Throwable> onError) {
        observable.subscribe(onNext::a, onError::a);
    }
}
