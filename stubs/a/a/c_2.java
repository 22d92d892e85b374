// Stand-in for the renamed RxJava 2 ObservableEmitter: hands on to io.reactivex.ObservableEmitter.
package a.a;

import io.reactivex.ObservableEmitter;

public class c_2<T> {
    private final ObservableEmitter<T> emitter;

    c_2(ObservableEmitter<T> emitter) {
        this.emitter = emitter;
    }

    // onNext
    public void a(T value) {
        emitter.onNext(value);
    }

    // onComplete
    public void a() {
        emitter.onComplete();
    }
}
