/*
 * Runs a one-shot timer on the Android main thread and tells a listener when the configured number
 * of seconds has passed. start builds the timer and keeps its Disposable, and stop cancels it, so
 * a listener that is stopped in time is never called.
 */
package no.meldenia.members.utils.countdown;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class CountdownUtil {

    private Disposable timerDisposable;
    private CountdownListener listener;
    private int seconds;

    public CountdownUtil(CountdownListener listener, int seconds) {
        this.listener = listener;
        this.seconds = seconds;
    }

    /**
     * interval emits first after one full period, and take(1) completes right after that tick.
     * With seconds = 5, the listener fires once at about five seconds. Errors go to the empty
     * handler and never reach the listener.
     */
    public void start(){
        timerDisposable = Observable.interval(
                seconds,
                TimeUnit.SECONDS,
                AndroidSchedulers.mainThread())
                .take(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        tick ->{},
                        throwable -> {},
                        () -> listener.onCountDownCompleted(),
                        disposable -> {});
    }

    public void stop(){
        if(timerDisposable != null && !timerDisposable.isDisposed()){
            timerDisposable.dispose();
        }
    }
}
