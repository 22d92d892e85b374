// Stand-in for the renamed RxJava 2 Schedulers: b() is the io scheduler.
package a.a.g;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class a_2 {
    public static Scheduler b() {
        return Schedulers.io();
    }
}
