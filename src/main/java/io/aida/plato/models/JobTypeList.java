package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * List of JobType whose Object overloads return a miss for arguments of any other type.
 */
public final class JobTypeList extends ArrayList<JobType> {
    public int count() {
        return super.size();
    }

    public boolean containsJobType(JobType jobType) {
        return super.contains(jobType);
    }

    public int indexOfJobType(JobType jobType) {
        return super.indexOf(jobType);
    }

    public int lastIndexOfJobType(JobType jobType) {
        return super.lastIndexOf(jobType);
    }

    public boolean removeJobType(JobType jobType) {
        return super.remove(jobType);
    }

    /**
     * Empty list, used to collect filter results.
     */
    public JobTypeList() {
    }

    public JobTypeList(JSONArray post) {
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            // Every array element must be a JSON object; one that is not throws, and no list is
            // built.
            Objects.requireNonNull(object);
            add(new JobType(object));
        }
    }

    @Override
    public final boolean contains(Object obj) {
        // A non-JobType argument returns false or -1 without searching the list.
        return !(obj instanceof JobType) ? false : containsJobType((JobType) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        return !(obj instanceof JobType) ? -1 : indexOfJobType((JobType) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return !(obj instanceof JobType) ? -1 : lastIndexOfJobType((JobType) obj);
    }

    @Override
    public final boolean remove(Object obj) {
        return !(obj instanceof JobType) ? false : removeJobType((JobType) obj);
    }

    @Override
    public final int size() {
        // count() calls super.size(); if it called size() instead, these two methods would recurse
        // forever.
        return count();
    }

    /**
     * Keeps the job types that have at least one field in the stage, in their current order. This
     * list is not changed.
     */
    public final JobTypeList filterByPrimaryState(JobStage jobStage) {
        JobTypeList jobList = new JobTypeList();
        for (JobType jobType : this) {
            if (jobType.getFieldsInState(jobStage).size() > 0) {
                jobList.add(jobType);
            }
        }
        return jobList;
    }

    /**
     * Keeps the job types that have at least one field outside the stage, so a type can appear in
     * both filters.
     */
    public final JobTypeList filterBySecondaryState(JobStage jobStage) {
        JobTypeList jobList = new JobTypeList();
        for (JobType jobType : this) {
            if (jobType.getFieldsNotInState(jobStage).size() > 0) {
                jobList.add(jobType);
            }
        }
        return jobList;
    }
}
