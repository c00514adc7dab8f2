package aera.common;

/**
 * Runs work tagged by type, reporting failure or completion through callbacks.
 */
public interface TaskRunner {

    void execute(String type, Runnable runnable, Callback<Exception> errorCallback, Callback<Void> completionCallback);
}
