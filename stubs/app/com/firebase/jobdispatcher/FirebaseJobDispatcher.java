/*
 * Stand-in for Firebase JobDispatcher (not served by a registry; it runs jobs through the phone's
 * Play services, a host not rebuilt): a scheduled job starts its JobService at once.
 */
package com.firebase.jobdispatcher;

import android.content.Intent;

public class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        driver.context.startService(new Intent(driver.context, job.service)
                .setAction(JobService.ACTION_EXECUTE)
                .putExtra("tag", job.tag));
        return SCHEDULE_RESULT_SUCCESS;
    }
}
