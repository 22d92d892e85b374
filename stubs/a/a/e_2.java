// Stand-in for the renamed RxJava 2 ObservableOnSubscribe: the source that b_2.a(e_2) runs on subscription.
package a.a;

public interface e_2<T> {
    void a(c_2<T> emitter) throws Exception;
}
