/*
 * Holds JobField entries parsed from a JSON array and answers filtered queries over them.
 * Customer-visible jobs feed getRunningJobs and hasActiveTransition, while worker-visible jobs
 * feed getQueuedJobs and hasQueuedTransition; each filter also requires the job to hold the given
 * stage or transition. The Object overloads of contains, indexOf, lastIndexOf and remove
 * type-check first and pass JobFields to the typed helpers, which call the ArrayList versions.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class JobFieldList extends ArrayList<JobField> {

    public boolean containsField(JobField field) {
        return super.contains(field);
    }


    /**
     * Builds a new list rather than filtering in place, so the receiver is left unchanged; when
     * nothing matches the result is an empty list, not null.
     */
    public final JobFieldList getRunningJobs(JobStage jobState) {
        JobFieldList running = new JobFieldList();
        Iterator<JobField> iterator = iterator();
        while(iterator.hasNext()) {
            JobField job = iterator.next();
            if (job.isVisibleToCustomer() && job.containsState(jobState))
                running.add(job);
        }
        return running;
    }


    @Override
    public final boolean contains(Object job) {
        // A null or non-JobField argument fails the instanceof test and returns false without
        // scanning the list.
        if (job instanceof JobField)
            return containsField((JobField) job);
        return false;
    }


    public final JobFieldList getQueuedJobs(JobStage jobState) {
        JobFieldList queued = new JobFieldList();
        Iterator<JobField> iterator = iterator();
        while(iterator.hasNext()) {
            JobField job = iterator.next();
            if (job.isVisibleToWorker() && job.containsState(jobState))
                queued.add(job);
        }
        return queued;
    }

    /**
     * Returns the first job whose id equals the argument, comparing with areEqual so a null id
     * matches a job with a null id; returns null when nothing matches.
     */
    public final JobField findById(String id) {
        Iterator<JobField> iterator = iterator();
        while(iterator.hasNext()) {
            JobField job = iterator.next();
            if (Intrinsics.areEqual(job.getId(), id))
                return job;
        }
        return null;
    }


    @Override
    public final int indexOf(Object job) {
        if (job instanceof JobField)
            return indexOfField((JobField) job);
        return -1;
    }

    /**
     * Calls super.size() directly; size() is overridden to call this method, so calling size()
     * here would recurse without end.
     */
    public int size3() {
        return super.size();
    }

    /**
     * Stops at the first customer-visible job holding the transition.
     */
    public final boolean hasActiveTransition(StateTransition jobTransition) {
        Iterator<JobField> iterator = iterator();
        while(iterator.hasNext()) {
            JobField job = iterator.next();
            if (job.isVisibleToCustomer() && job.containsTransition(jobTransition))
                return true;
        }
        return false;
    }


    @Override
    public final int lastIndexOf(Object job) {
        if (job instanceof JobField)
            return lastIndexOfField((JobField) job);
        return -1;
    }

    public final boolean hasQueuedTransition(StateTransition jobTransition) {
        Iterator<JobField> iterator = iterator();
        while(iterator.hasNext()) {
            JobField job = iterator.next();
            if (job.isVisibleToWorker() && job.containsTransition(jobTransition))
                return true;
        }
        return false;
    }

    public int indexOfField(JobField field) {
        return super.indexOf(field);
    }

    public int lastIndexOfField(JobField field) {
        return super.lastIndexOf(field);
    }


    @Override
    public final boolean remove(Object job) {
        if (job instanceof JobField)
            return removeField((JobField) job);
        return false;
    }

    @Override
    public final int size() {
        return size3();
    }

    public boolean removeField(JobField field) {
        return super.remove(field);
    }

    public JobFieldList() {

    }

    public JobFieldList(JSONArray post) {
        // Each array entry must be a JSON object; a null from getObjectAt makes checkNotNull throw
        // and aborts the whole list. Jobs keep the array's order.
        for (int i = 0, length = post.length(); i < length; ++i) {
            JSONObject json = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(json);
            add(new JobField(json));
        }
    }
}
