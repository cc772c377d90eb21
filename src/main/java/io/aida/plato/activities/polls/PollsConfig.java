/*
 * Reads poll settings from a feature's JSON config and builds the form that edits them. The
 * constructor swaps a null config for an empty JSON object, so both getters fall back to their
 * defaults instead of failing. buildSettings takes each form item's current value from those same
 * getters, so the form opens showing the stored or default settings.
 */
package io.aida.plato.activities.polls;

import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.NamedGroup;
import io.aida.plato.models.NamedGroupList;
import io.aida.plato.forms.FormItem;
import io.aida.plato.forms.FormItemList;
import io.aida.plato.util.json.JsonBuilder;

import java.util.List;

import org.json.JSONObject;

import kotlin.collections.CollectionsKt;

public final class PollsConfig {

    /**
     * Never null once the constructor has run.
     */
    private JsonAccessor settings;

    public PollsConfig(JsonAccessor appFeatureConfig) {
        // With a null config, getAllowAllUsers returns false and getViewResults returns
        // "after_voting".
        if (appFeatureConfig == null) {
            settings = new JsonAccessor(new JSONObject());
        } else {
            settings = appFeatureConfig;
        }
    }


    // Form shown to edit the polls feature settings
    public final FormItemList buildSettings() {
        // Each select option is a NamedGroup built from an id/name JSON pair; the id is the value
        // stored under "view_results".
        JsonBuilder alwaysOption = new JsonBuilder();
        alwaysOption.put("id", "always");
        alwaysOption.put("name", "Always");
        NamedGroup always = new NamedGroup(alwaysOption.build());
        JsonBuilder afterVotingOption = new JsonBuilder();
        afterVotingOption.put("id", "after_voting");
        afterVotingOption.put("name", "After Voting");
        NamedGroup afterVoting = new NamedGroup(afterVotingOption.build());
        JsonBuilder afterPollClosedOption = new JsonBuilder();
        afterPollClosedOption.put("id", "after_poll_closed");
        afterPollClosedOption.put("name", "After Poll Closed");
        NamedGroup afterPollClosed = new NamedGroup(afterPollClosedOption.build());
        // The three options are handed to the select item in this order.
        List<NamedGroup> viewResultOptions = CollectionsKt.listOf(always, afterVoting, afterPollClosed);


        // The toggle's value is String.valueOf of the boolean, so it holds "true" or "false"; the
        // select's value is the stored option id.
        List<FormItem> items = CollectionsKt.listOf(
                new FormItem(
                        "allow_all_users",
                        "Allow Users",
                        FormItem.Companion.getToggleType(),
                        false,
                        0,
                        new NamedGroupList(),
                        -1L,
                        -1L,
                        String.valueOf(getAllowAllUsers()),
                        null,
                        null,
                        null,
                        null,
                        false,
                        15872,
                        null),
                new FormItem(
                        "view_results",
                        "View Results",
                        FormItem.Companion.getSelectType(),
                        false,
                        0,
                        new NamedGroupList(viewResultOptions),
                        -1L,
                        -1L,
                        getViewResults(),
                        null,
                        null,
                        null,
                        null,
                        false,
                        15872,
                        null)
        );

        return new FormItemList(items);
    }

    public final boolean getAllowAllUsers() {
        // A missing "allow_all_users" key reads as false.
        return settings.getBoolean("allow_all_users", false);
    }

    public final String getViewResults() {
        // A missing key gives "after_voting", which matches the second option id in buildSettings.
        return settings.getString("view_results", "after_voting");
    }

}
