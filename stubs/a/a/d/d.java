// Stand-in for the renamed RxJava 2 Consumer, declared to throw JSONException as its callers' overrides do.
package a.a.d;

import org.json.JSONException;

public interface d<T> {
    void a(T value) throws JSONException;
}
