/*
 * Stand-in for Firebase JobDispatcher (not served by a registry): what a running job is given,
 * its tag.
 */
package com.firebase.jobdispatcher;

public class JobParameters {
    final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }
}
