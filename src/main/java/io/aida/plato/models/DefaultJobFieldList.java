/*
 * Holds a job's DefaultJobField entries in JSON array order and answers per-stage and
 * per-transition questions by walking the list from the start. The name-based has* queries compare
 * each field name to a fixed label ignoring case, and then require that field to list the given
 * stage through hasState, which matches stage ids. The transition queries first filter by one
 * visibility flag and then call hasTransition, which matches transition ids. The typed helpers
 * call ArrayList directly, and the final Object overrides check the argument type before routing
 * to them, so size depends on count and never the reverse.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * Fields of a job, with queries on which fields apply to a given stage or transition.
 */
public final class DefaultJobFieldList extends ArrayList<DefaultJobField> {

    /**
     * Starts empty; getGroupItems fills a list made this way, so it holds no fields until add is
     * called.
     */
    public DefaultJobFieldList() {
    }

    public boolean containsItem(DefaultJobField jobField) {
        return super.contains(jobField);
    }

    /**
     * Returns a new list holding only the worker-visible fields, in the same order.
     */
    public final DefaultJobFieldList getGroupItems() {
        // The result holds the same field objects, not copies, so changes made through either
        // list's elements show in both.
        DefaultJobFieldList workerVisible = new DefaultJobFieldList();
        Iterator<DefaultJobField> it = iterator();
        while (it.hasNext()) {
            DefaultJobField job = it.next();
            if (job.isVisibleToWorker()) {
                workerVisible.add(job);
            }
        }
        return workerVisible;
    }

    /**
     * The name-based checks need every field name to be non-null; a null name throws before later
     * fields are looked at. An empty list returns false.
     */
    public final boolean hasAmount(JobStage jobStage) {
        // Rejects a null stage with an exception before any field is read; the "state" label only
        // names the parameter in that exception.
        Intrinsics.checkNotNullParameter(jobStage, "state");
        Iterator<DefaultJobField> it = iterator();
        while (it.hasNext()) {
            DefaultJobField jobField = it.next();
            String name = jobField.getName();
            Intrinsics.checkNotNull(name);
            // The match ignores case, so a field named "amount" counts here even though
            // DefaultJobField.isAmount is case-sensitive and would give that field type code 0 and
            // an empty key.
            if (kotlin.text.StringsKt.equals(name, "Amount", true) && jobField.hasState(jobStage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search as hasAmount but for "Customer Email"; the first field with a matching name and
     * stage ends the loop, so duplicate fields change nothing.
     */
    public final boolean hasCustomerEmail(JobStage jobStage) {
        Intrinsics.checkNotNullParameter(jobStage, "state");
        Iterator<DefaultJobField> it = iterator();
        while (it.hasNext()) {
            DefaultJobField jobField = it.next();
            String name = jobField.getName();
            Intrinsics.checkNotNull(name);
            if (kotlin.text.StringsKt.equals(name, "Customer Email", true) && jobField.hasState(jobStage)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasCustomerLocation(JobStage jobStage) {
        Intrinsics.checkNotNullParameter(jobStage, "state");
        Iterator<DefaultJobField> it = iterator();
        while (it.hasNext()) {
            DefaultJobField jobField = it.next();
            String name = jobField.getName();
            Intrinsics.checkNotNull(name);
            // Case-insensitive like the other name checks, so "customer location" counts here
            // though isCustomerLocation would be false for it.
            if (kotlin.text.StringsKt.equals(name, "Customer Location", true) && jobField.hasState(jobStage)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasCustomerName(JobStage jobStage) {
        Intrinsics.checkNotNullParameter(jobStage, "state");
        Iterator<DefaultJobField> it = iterator();
        while (it.hasNext()) {
            DefaultJobField jobField = it.next();
            String name = jobField.getName();
            Intrinsics.checkNotNull(name);
            if (kotlin.text.StringsKt.equals(name, "Customer Name", true) && jobField.hasState(jobStage)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasCustomerPhone(JobStage jobStage) {
        Intrinsics.checkNotNullParameter(jobStage, "state");
        Iterator<DefaultJobField> it = iterator();
        while (it.hasNext()) {
            DefaultJobField jobField = it.next();
            String name = jobField.getName();
            Intrinsics.checkNotNull(name);
            if (kotlin.text.StringsKt.equals(name, "Customer Phone", true) && jobField.hasState(jobStage)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasDescription(JobStage jobStage) {
        Intrinsics.checkNotNullParameter(jobStage, "state");
        Iterator<DefaultJobField> it = iterator();
        while (it.hasNext()) {
            DefaultJobField jobField = it.next();
            String name = jobField.getName();
            Intrinsics.checkNotNull(name);
            if (kotlin.text.StringsKt.equals(name, "Description", true) && jobField.hasState(jobStage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only worker-visible fields count here, while hasStartTransition looks at customer-visible
     * ones.
     */
    public final boolean hasEndTransition(StateTransition stateTransition) {
        Intrinsics.checkNotNullParameter(stateTransition, "jobTransition");
        Iterator<DefaultJobField> it = iterator();
        while (it.hasNext()) {
            DefaultJobField jobField = it.next();
            if (jobField.isVisibleToWorker()) {
                // hasTransition compares ids, so a transition object built separately from the
                // same JSON still matches one stored on the field.
                if (jobField.hasTransition(stateTransition)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasJobType(JobStage jobStage) {
        Intrinsics.checkNotNullParameter(jobStage, "state");
        Iterator<DefaultJobField> it = iterator();
        while (it.hasNext()) {
            DefaultJobField jobField = it.next();
            String name = jobField.getName();
            Intrinsics.checkNotNull(name);
            // A field named "job type" counts here, while isJobType and hasUserOptions on that
            // same field return false, because those compare the name exactly.
            if (kotlin.text.StringsKt.equals(name, "Job Type", true) && jobField.hasState(jobStage)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasScheduledTime(JobStage jobStage) {
        Intrinsics.checkNotNullParameter(jobStage, "state");
        Iterator<DefaultJobField> it = iterator();
        while (it.hasNext()) {
            DefaultJobField jobField = it.next();
            String name = jobField.getName();
            Intrinsics.checkNotNull(name);
            if (kotlin.text.StringsKt.equals(name, "Scheduled Time", true) && jobField.hasState(jobStage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only customer-visible fields count here.
     */
    public final boolean hasStartTransition(StateTransition stateTransition) {
        Intrinsics.checkNotNullParameter(stateTransition, "jobTransition");
        Iterator<DefaultJobField> it = iterator();
        while (it.hasNext()) {
            DefaultJobField jobField = it.next();
            if (jobField.isVisibleToCustomer()) {
                if (jobField.hasTransition(stateTransition)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when a customer-signature field is tied to the stage.
     */
    public final boolean hasVisibleField(JobStage jobStage) {
        Intrinsics.checkNotNullParameter(jobStage, "state");
        Iterator<DefaultJobField> it = iterator();
        while (it.hasNext()) {
            DefaultJobField jobField = it.next();
            // Unlike the name checks above, isCustomerSignature compares exactly, so a field named
            // "customer signature" never makes this true; it also needs no non-null name.
            if (jobField.isCustomerSignature()) {
                if (jobField.hasState(jobStage)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int indexOfItem(DefaultJobField jobField) {
        return super.indexOf(jobField);
    }

    /**
     * Reads only the stage's canAddNotes flag and ignores the list contents; a null flag throws.
     */
    public final boolean isStateEnabled(JobStage jobStage) {
        // Requires a non-null stage even though the answer comes only from the stage itself; an
        // empty list gives the same result as a full one.
        Intrinsics.checkNotNullParameter(jobStage, "state");
        Boolean canAddNotes = jobStage.getCanAddNotes();
        Intrinsics.checkNotNull(canAddNotes);
        return canAddNotes;
    }

    public int lastIndexOfItem(DefaultJobField jobField) {
        return super.lastIndexOf(jobField);
    }

    public boolean removeItem(DefaultJobField jobField) {
        return super.remove(jobField);
    }

    /**
     * Must call super.size(), because size() delegates here and would otherwise recurse forever.
     */
    public int count() {
        return super.size();
    }

    /**
     * Arguments that are not DefaultJobField give false or -1 without searching, here and in the
     * overrides below.
     */
    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof DefaultJobField) {
            return containsItem((DefaultJobField) obj);
        }
        return false;
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof DefaultJobField) {
            return indexOfItem((DefaultJobField) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof DefaultJobField) {
            return lastIndexOfItem((DefaultJobField) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof DefaultJobField) {
            return removeItem((DefaultJobField) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    /**
     * Keeps array order; every element must be a JSON object, or construction fails.
     */
    public DefaultJobFieldList(JSONArray post) {
        // A null array is rejected before anything is parsed.
        Intrinsics.checkNotNullParameter(post, "post");
        // The length is read once, so elements appended to the array during the loop are not
        // parsed.
        int length = post.length();

        for (int i=0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);

            // A failing element aborts the constructor after the earlier fields were added, so no
            // partial list reaches the caller.
            Intrinsics.checkNotNull(object);
            // Each DefaultJobField also requires an "id" key, so one entry missing it makes the
            // whole construction fail the same way.
            add(new DefaultJobField(object));
        }
    }
}
