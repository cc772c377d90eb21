/*
 * Stand-in for the app's own backend server (which can't be had): the workforce and attendance
 * endpoints that the generic collection handlers can't answer. The job configuration of a feature is
 * the item "configuration" of features/<f>/job_configurations; whoever is in its worker_ids is a worker.
 * The organisation's stores (workforce_stores, by their code) are answered by the generic handlers.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class WorkforceRoutes {
    private WorkforceRoutes() {}

    static void register(StubServer s) {
        Store store = s.store();
        // The job configuration, with is_worker for the signed-in user.
        s.orgRoute("GET", "features/{f}/jobs/configuration", r -> {
            JsonObject config = store.get(Store.key(r.param("org"), r.param("f"), "job_configurations"), "configuration");
            if (config == null) return null;
            JsonObject copy = config.deepCopy();
            JsonObject me = r.currentUser();
            copy.addProperty("is_worker", me != null && copy.getAsJsonArray("worker_ids").contains(me.get("id")));
            return copy;
        });
        // One page of jobs (each with its updated_time): a worker's (service_provider=true) or a customer's, optionally of one state.
        s.orgRoute("GET", "features/{f}/jobs/published", r -> {
            JsonObject me = r.currentUser();
            if (me == null) return new StubServer.Reply(401, new JsonObject());
            String key = Store.key(r.param("org"), r.param("f"), "jobs");
            String state = r.query("job_state_id", ""), owner = r.query("service_provider", "").equals("true") ? "worker_id" : "customer_id";
            String asked = r.query("page_size", ""), before = r.query("before", ""), after = r.query("after", "");
            int size = asked.matches("\\d+") ? Integer.parseInt(asked) : 20;
            JsonArray mine = new JsonArray();
            for (JsonElement e : store.page(key, false, before, after, Integer.MAX_VALUE)) {
                JsonObject job = e.getAsJsonObject();
                if (!Store.str(job, owner).equals(Store.str(me, "id"))) continue;
                if (!state.isEmpty() && !Store.str(job.getAsJsonObject("job_state"), "id").equals(state)) continue;
                job.addProperty("updated_time", Store.str(job, "updated_at"));
                mine.add(job);
            }
            // As Store.page: with only "after", the page nearest the cursor.
            int from = before.isBlank() && !after.isBlank() ? Math.max(0, mine.size() - size) : 0;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(mine.size(), from + size); i++) page.add(mine.get(i));
            return page;
        });
        // A job log: the job moves along the transition (to its state from the configuration), takes
        // the fields sent with it and the customer's signature, and the log is kept under the job.
        s.orgRoute("POST", "features/{f}/jobs/{id}/job_logs", r -> {
            String jobs = Store.key(r.param("org"), r.param("f"), "jobs");
            JsonObject job = store.get(jobs, r.param("id"));
            if (job == null) return null;
            JsonObject transition = parsed(r.body, "job_transition"), sent = parsed(r.body, "job");
            JsonObject config = store.get(Store.key(r.param("org"), r.param("f"), "job_configurations"), "configuration");
            JsonObject to = null;
            for (JsonElement st : config.getAsJsonArray("job_states"))
                if (Store.str(st.getAsJsonObject(), "id").equals(Store.str(transition, "to_state_id"))) to = st.getAsJsonObject();
            if (to == null) return new StubServer.Reply(422, errors("unknown state"));
            JsonObject fields = new JsonObject();
            for (String f : new String[]{"additional_fields", "notes", "amount", "description"}) if (sent.has(f)) fields.add(f, sent.get(f));
            JsonObject state = to.deepCopy();
            fields.add("job_state", state);
            if (r.body.has("customer_signature")) fields.add("customer_signature_url", r.body.get("customer_signature"));
            store.update(jobs, r.param("id"), fields);
            JsonObject log = new JsonObject();
            log.add("job_transition", transition);
            JsonObject me = r.currentUser();
            if (me != null) log.add("user_id", me.get("id"));
            store.insert(jobs + "/" + r.param("id") + "/job_logs", log, false);
            return job;
        });
        notes(s, store);
        attendance(s, store);
        reports(s, store);
        targets(s, store);
        // A store picked for a new job (store_id, one of the organisation's workforce_stores), with the
        // count of the feature's jobs at it.
        s.orgRoute("POST", "features/{f}/jobs/validate_store", r -> {
            String id = Store.str(r.body, "store_id");
            if (store.get(Store.key(r.param("org"), "", "workforce_stores"), id) == null) return null;
            JsonObject answer = new JsonObject();
            answer.addProperty("count", store.collection(Store.key(r.param("org"), r.param("f"), "jobs")).values().stream()
                    .filter(job -> Store.str(job, "workforce_store_id").equals(id)).count());
            return answer;
        });
        // A new job, booked by the signed-in customer, with a job id to show.
        s.orgRoute("POST", "features/{f}/jobs", r -> {
            JsonObject me = r.currentUser();
            if (me == null) return new StubServer.Reply(401, errors("sign in"));
            JsonObject job = r.body.deepCopy();
            job.remove("id");
            if (Store.str(job, "customer_id").isEmpty()) job.add("customer_id", me.get("id"));
            JsonObject saved = store.insert(Store.key(r.param("org"), r.param("f"), "jobs"), job, false);
            saved.addProperty("job_id", "J-" + Store.str(saved, "id"));
            return saved;
        });
    }

    private static void notes(StubServer s, Store store) {
        // The job's notes, replaced by the ones sent; answers the job.
        s.orgRoute("POST", "features/{f}/jobs/{id}/notes", r -> {
            String jobs = Store.key(r.param("org"), r.param("f"), "jobs");
            if (store.get(jobs, r.param("id")) == null) return null;
            JsonObject fields = new JsonObject();
            fields.add("notes", r.body.get("notes"));
            return store.update(jobs, r.param("id"), fields);
        });
    }

    private static void reports(StubServer s, Store store) {
        // A job report of one day (date=dd/MM/yyyy): a row per job of the signed-in user (as
        // customer or worker) due that day, then a footer with their count.
        s.orgRoute("GET", "features/{f}/job_reports/{id}/report", r -> {
            JsonObject me = r.currentUser();
            if (me == null) return new StubServer.Reply(401, errors("sign in"));
            String[] dmy = r.query("date", "").split("/");
            if (dmy.length != 3) return new StubServer.Reply(422, errors("date"));
            String day = dmy[2] + "-" + dmy[1] + "-" + dmy[0];
            JsonArray report = new JsonArray();
            for (JsonObject job : store.collection(Store.key(r.param("org"), r.param("f"), "jobs")).values()) {
                boolean mine = Store.str(job, "customer_id").equals(Store.str(me, "id")) || Store.str(job, "worker_id").equals(Store.str(me, "id"));
                if (!mine || !Store.str(job, "time").startsWith(day)) continue;
                JsonObject row = new JsonObject();
                row.add("job_id", job.get("id"));
                row.add("sections", section(new String[]{"Job", Store.str(job, "job_id"), "Customer", Store.str(job, "customer_name"),
                        "Description", Store.str(job, "description"), "State", Store.str(job.getAsJsonObject("job_state"), "title")}));
                report.add(row);
            }
            JsonObject footer = new JsonObject();
            footer.addProperty("is_footer", true);
            footer.add("sections", section(new String[]{"Total", report.size() + " jobs"}));
            report.add(footer);
            return report;
        });
    }

    /** One section of name/value columns. */
    private static JsonArray section(String[] namesAndValues) {
        JsonArray columns = new JsonArray();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            JsonObject column = new JsonObject();
            column.addProperty("name", namesAndValues[i]);
            column.addProperty("value", namesAndValues[i + 1]);
            columns.add(column);
        }
        JsonObject section = new JsonObject();
        section.add("columns", columns);
        JsonArray sections = new JsonArray();
        sections.add(section);
        return sections;
    }

    private static void targets(StubServer s, Store store) {
        // A worker's targets and achievements of a month (period=yyyy-MM), kept as one record per
        // worker and period in features/<f>/worker_job_targets.
        s.orgRoute("GET", "features/{f}/worker_job_targets/{w}", r -> {
            JsonObject record = target(store, r.param("org"), r.param("f"), r.param("w"), r.query("period", ""));
            return record == null ? new StubServer.Reply(404, errors("no targets")) : record;
        });
        // The worker's team: the organisation's users whose manager_id is the worker, each with
        // the period's targets_and_achievements.
        s.orgRoute("GET", "features/{f}/worker_job_targets/{w}/subordinates", r -> {
            JsonArray team = new JsonArray();
            for (JsonObject user : store.collection(Store.key(r.param("org"), "", "users")).values()) {
                if (!Store.str(user, "manager_id").equals(r.param("w"))) continue;
                JsonObject member = user.deepCopy();
                member.remove("authentication_token");
                JsonObject record = target(store, r.param("org"), r.param("f"), Store.str(user, "id"), r.query("period", ""));
                if (record != null) member.add("targets_and_achievements", record);
                team.add(member);
            }
            return team;
        });
        // A manager sets one target field of the period for each of the listed workers.
        s.orgRoute("POST", "features/{f}/worker_job_targets/create_for_field", r -> {
            if (r.currentUser() == null) return new StubServer.Reply(401, errors("sign in"));
            String key = Store.key(r.param("org"), r.param("f"), "worker_job_targets"), period = Store.str(r.body, "period");
            String field = Store.str(r.body, "job_target_field_id");
            for (JsonElement e : r.body.getAsJsonArray("targets")) {
                String worker = Store.str(e.getAsJsonObject(), "user_id"), value = Store.str(e.getAsJsonObject(), "value");
                JsonObject record = target(store, r.param("org"), r.param("f"), worker, period);
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("worker_id", worker);
                    record.addProperty("period", period);
                    record.add("targets", new JsonObject());
                    record.add("acheivements", new JsonObject());
                    record = store.insert(key, record, false);
                }
                JsonObject targets = record.getAsJsonObject("targets").deepCopy();
                if (value.matches("-?\\d+(\\.\\d+)?")) targets.addProperty(field, Double.parseDouble(value)); else targets.remove(field);
                JsonObject fields = new JsonObject();
                fields.add("targets", targets);
                store.update(key, Store.str(record, "id"), fields);
            }
            return new JsonObject();
        });
        // The incentive fields of the job configuration with the worker's incentives of the period.
        s.orgRoute("GET", "features/{f}/worker_job_incentives/{w}", r -> {
            JsonObject config = store.get(Store.key(r.param("org"), r.param("f"), "job_configurations"), "configuration");
            JsonArray mine = new JsonArray();
            for (JsonObject incentive : store.collection(Store.key(r.param("org"), r.param("f"), "worker_job_incentives")).values())
                if (Store.str(incentive, "worker_id").equals(r.param("w")) && Store.str(incentive, "period").equals(r.query("period", ""))) mine.add(incentive);
            JsonObject answer = new JsonObject();
            answer.add("job_incentive_fields", config == null ? new JsonArray() : config.get("job_incentive_fields"));
            answer.add("worker_job_incentives", mine);
            return answer;
        });
    }

    private static JsonObject target(Store store, String org, String f, String worker, String period) {
        for (JsonObject record : store.collection(Store.key(org, f, "worker_job_targets")).values())
            if (Store.str(record, "worker_id").equals(worker) && Store.str(record, "period").equals(period)) return record;
        return null;
    }

    private static void attendance(StubServer s, Store store) {
        // The attendance configuration: the feature's routes with their locations.
        s.orgRoute("GET", "features/{f}/attendances/configuration", r -> {
            JsonObject config = new JsonObject();
            JsonArray routes = new JsonArray();
            store.collection(Store.key(r.param("org"), r.param("f"), "routes")).values().forEach(routes::add);
            config.add("routes", routes);
            return config;
        });
        // A day's attendance (item_id = the date) of the signed-in user: created at punch-in, then
        // replaced by each later save of that day (check-ins, punch-out).
        s.orgRoute("POST", "features/{f}/attendances", r -> {
            JsonObject me = r.currentUser();
            if (me == null) return new StubServer.Reply(401, errors("sign in"));
            String key = Store.key(r.param("org"), r.param("f"), "attendances");
            JsonObject day = r.body.deepCopy();
            day.remove("id");
            day.add("user_id", me.get("id"));
            for (JsonObject old : store.collection(key).values())
                if (Store.str(old, "user_id").equals(Store.str(me, "id")) && Store.str(old, "item_id").equals(Store.str(day, "item_id")))
                    return store.update(key, Store.str(old, "id"), day);
            return store.insert(key, day, false);
        });
    }

    /** A field sent as a JSON string (multipart) or as an object. */
    private static JsonObject parsed(JsonObject body, String field) {
        JsonElement e = body.get(field);
        if (e == null || e.isJsonNull()) return new JsonObject();
        return e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(e.getAsString()).getAsJsonObject();
    }

    private static JsonObject errors(String message) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        o.add("errors", list);
        return o;
    }
}
