package androidx.core.app;

/**
 * JobIntentService whose queue read tolerates the SecurityException that JobScheduler can throw
 * when a job's work has already been taken away; that work is then treated as done.
 */
public abstract class SynoSafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            // JobIntentService reads a null as an empty queue, so work already taken away counts
            // as finished.
            return null;
        }
    }
}
