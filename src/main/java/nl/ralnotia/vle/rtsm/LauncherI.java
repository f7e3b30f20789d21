package nl.ralnotia.vle.rtsm;

import java.util.Map;

import nl.ralnotia.vle.wfd.AtomicModuleI;

/**
 * Interface for the launcher of the Remote Launcher architecture. Used to
 * launch atomic tasks on remote hosts.
 * <p>
 * The atomic task definition ({@link AtomicModuleI}) is used to identify the
 * task to launch
 * </p>
 */
public interface LauncherI {

    /**
     * Submits an atomic task for initiation on remote nodes.
     * @param task task to be initiated
     * @param callback callback for processing the results
     */
    public void submit(AtomicModuleI task, Callback callback);

    /**
     * Sets environment for all tasks original from the current launcher.
     * @param env map connecting key and value
     */
    public void setEnvironment(Map<String, String> env);

    /**
     * Performs shut down of the launcher
     */
    public void shutdown();
    
    /**
     * Receives the events of one submitted task. AtomicModuleDelegateA implements it and passes
     * itself to submit.
     */
    public interface Callback {

        /**
         * Delivers text the task wrote to its standard output.
         */
        void stdoutChanged(String value);

        /**
         * Delivers text the task wrote to its standard error.
         */
        void stderrChanged(String value);

        /**
         * Called when the module has been started, running, or finished
         * executing successfully
         *
         * @param status new status of the module
         */
        void statusChanged(String status);

        /**
         * Reports an exception raised for the task.
         */
        void exception(Exception e);
    }

}
