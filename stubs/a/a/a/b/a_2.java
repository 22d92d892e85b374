// Stand-in for the renamed RxAndroid AndroidSchedulers: a() runs work on the main Looper.
package a.a.a.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class a_2 {
    public static Scheduler a() {
        return Schedulers.from(new Handler(Looper.getMainLooper())::post);
    }
}
