/*
 * Holds the SQL for a database schema as fixed strings and hands it out as an ordered list of
 * statement groups. The static initializer first assigns each CREATE TABLE, ALTER TABLE and DROP
 * TABLE string to a field. It then gathers those fields into 60 groups, and finally into
 * allTableGroups, which getTableGroups returns through the single INSTANCE. Order matters at two
 * levels. Within a group, a DROP comes before the CREATE that reuses the same table name. Across
 * groups, every ALTER or DROP sits in a later group than the CREATE of the table it changes. No
 * method here executes the SQL.
 */
package io.aida.plato.repository;

import java.util.List;
import io.aida.plato.util.StringUtils;

/**
 * The private constructor and the public INSTANCE make this a single-object holder. Every field is
 * static, so the instance only serves as the receiver for getTableGroups.
 */
public final class TableSchemas {
    /**
     * Each String field holds one complete SQL statement. Fields whose names end in Column hold
     * ALTER TABLE ... ADD COLUMN, fields ending in Statement hold DROP TABLE, and every other
     * String field holds a CREATE TABLE.
     */
    private static final String socialFeedTable;
    private static final String myContactsTable;
    private static final String galleriesTable;
    private static final String userMyContactsTable;
    /**
     * Adds a column to organisation_posts, which only baseTables creates, so it can only run once
     * that group has run.
     */
    private static final String postsFeatureIdColumn;
    private static final String myContactTagsTable;
    private static final String userPostLikesFeatureIdColumn;
    private static final String teamLeaderboardsTable;
    private static final String userPrivateMessageLikesTable;
    private static final String userAttendanceTelemetriesTable;
    private static final String deletedPostsTable;
    private static final String userRoutesTable;
    private static final String assessmentsTable;
    private static final String myCalendarTable;
    private static final String userAssessmentAnswersTable;
    private static final String ticketsTable;
    private static final String userAssessmentQuestionsTable;
    private static final String ticketLogsTable;
    private static final String leaderboardsTable;
    private static final String authorOrganisationsTable;
    private static final String surveysTable;
    private static final String userOfflineContactsTable;
    private static final String userSurveyAnswersTable;
    private static final String conversationUsersTable;
    private static final String presentationsTable;
    private static final String userSessionQuestionUpvotesTable;
    private static final String userPresentationLikesTable;
    private static final String userSessionQuestionDownvotesTable;
    private static final String userBlogViewsTable;
    private static final String leaderboardsItemIdColumn;
    private static final String userVideoCompletionsTable;
    private static final String monthlyLeaderboardsItemIdColumn;
    private static final String userPresentationCompletionsTable;
    /**
     * Creates organisation_forum_posts_unified, a separate table from the organisation_forum_posts
     * that forumPostsTable creates.
     */
    private static final String forumPostsUnifiedTable;
    private static final String userSlideViewsTable;
    private static final String imageFramesTable;
    private static final String userPresentationSchedulesTable;
    private static final String pictionariesTable;
    private static final String lessonsTable;
    private static final String userGalleryItemLikesTable;
    private static final String jobCategoriesTable;
    private static final String jobStatesTable;
    private static final String jobConfigurationTable;
    private static final String userJobCustomerRatingsTable;
    private static final String userJobWorkerCallsTable;
    private static final String homeScreenTable;
    private static final String speakersTable;
    private static final String userJobLogsTable;
    private static final String userNotificationLikesTable;
    private static final String challengesTable;
    private static final String blogsTable;
    private static final String userChallengeTaskAnswersTable;
    private static final String cataloguesTable;
    private static final String categoriesTable;
    private static final String userBlogLikesTable;
    private static final String userFavouriteCompaniesTable;
    private static final String userDocumentDownloadsTable;
    private static final String marketplaceHomesTable;
    private static final String userPrivateMessagesTable;
    private static final String jobStateJobsTable;
    private static final String authorsTable;
    private static final String forumsTable;
    /**
     * Plain DROP TABLE without IF EXISTS, so it fails unless organisation_connect_group_users
     * already exists; baseTables creates it at index 0.
     */
    private static final String dropConnectGroupUsersStatement;
    private static final String forumPostsTable;
    private static final String connectGroupUsersTable;
    private static final String userPostUpvotesTable;
    private static final String userConversationsTable;
    private static final String userPostDownvotesTable;
    private static final String userConversationMessagesTable;
    private static final String userCommentUpvotesTable;
    /**
     * Plain DROP TABLE without IF EXISTS; it relies on conversationTables having created
     * organisation_user_conversations one group earlier.
     */
    private static final String dropUserConversationsStatement;
    private static final String userCommentDownvotesTable;
    /**
     * Second definition of organisation_user_conversations. It can only run after
     * dropUserConversationsStatement has removed the first one, because the table name is
     * otherwise taken.
     */
    private static final String userConversationsWithStateTable;
    private static final String userDocumentViewsTable;
    private static final String userDataPointsTable;
    private static final String puzzlesTable;
    private static final String spinWheelsTable;
    private static final String userPuzzleResultsTable;
    private static final String userSpinwheelLeadsTable;
    private static final String userSubOrganisationsTable;
    private static final String quizzesTable;
    private static final String showcasesTable;
    private static final String userQuizAnswersTable;
    private static final String monthlyLeaderboardsTable;
    private static final String eventCalendarsTable;
    /**
     * Creates organisation_container_my_events, not the organisation_my_calendar table that
     * myCalendarTable creates.
     */
    private static final String myCalendarTalk;
    private static final String userEventRatingsTable;
    private static final String userAttendancesTable;
    private static final String eventQuestionsTable;
    private static final String userGalleryItemViewsTable;
    private static final String userEventRsvpsTable;
    private static final String myNotificationsTable;
    private static final String userEventNotesTable;
    private static final String featureStatusTable;
    private static final String userSlotRequestsTable;
    private static final String userMyNotificationItemViewsTable;
    private static final String socialTagsTable;
    private static final String countdownTimersTable;
    /**
     * Shared instance handed to callers. The class keeps no per-instance state, so this object
     * only gives access to getTableGroups.
     */
    public static final TableSchemas INSTANCE;
    /**
     * Group 0. It holds 24 CREATE statements written inline as literals rather than through named
     * fields, and every later ALTER or DROP of these tables depends on this group running first.
     */
    private static final List<String> baseTables;
    private static final List<String> speakerNotificationTables;
    private static final List<String> blogCatalogueTables;
    private static final List<String> privateMessageAuthorTables;
    private static final List<String> conversationTables;
    private static final List<String> conversationStateTables;
    private static final List<String> spinWheelTables;
    /**
     * Empty group that still takes index 7 in allTableGroups. Deleting it would shift every later
     * group down by one.
     */
    private static final List<String> unusedTables;
    private static final List<String> quizTables;
    private static final List<String> eventTables;
    private static final List<String> slotSocialTables;
    /**
     * Mixes two ALTER statements on baseTables tables with one new CREATE, so its statements do
     * not all depend on the same earlier groups.
     */
    private static final List<String> postAlterTables;
    private static final List<String> deletedPostTables;
    private static final List<String> assessmentGroupTables;
    private static final List<String> leaderboardGroupTables;
    private static final List<String> questionTables;
    private static final List<String> surveyTables;
    private static final List<String> presentationTables;
    private static final List<String> viewCompletionTables;
    private static final List<String> slideViewTables;
    private static final List<String> scheduleTables;
    private static final List<String> lessonTables;
    private static final List<String> jobTables;
    private static final List<String> jobRatingTables;
    private static final List<String> jobCallTables;
    private static final List<String> homeScreenTables;
    private static final List<String> jobLogTables;
    private static final List<String> challengeTables;
    private static final List<String> challengeAnswerTables;
    private static final List<String> categoryTables;
    private static final List<String> favouriteCompanyTables;
    private static final List<String> marketplaceTables;
    private static final List<String> jobStateJobTables;
    private static final List<String> forumTables;
    private static final List<String> documentViewTables;
    private static final List<String> puzzleTables;
    private static final List<String> subOrganisationTables;
    private static final List<String> showcaseTables;
    private static final List<String> monthlyLeaderboardTables;
    private static final List<String> myEventTables;
    /**
     * Empty group at index 40. Like unusedTables, it keeps the positions of the groups after it
     * fixed.
     */
    private static final List<String> placeholderTables;
    private static final List<String> attendanceTables;
    private static final List<String> galleryViewTables;
    private static final List<String> notificationFeatureTables;
    private static final List<String> countdownTables;
    private static final List<String> contactTables;
    private static final List<String> contactTagTables;
    private static final List<String> leaderboardTeamTables;
    private static final List<String> attendanceTelemetryTables;
    private static final List<String> userRouteTables;
    private static final List<String> calendarTables;
    private static final List<String> authorTicketTables;
    private static final List<String> offlineContactTables;
    private static final List<String> conversationUserTables;
    private static final List<String> sessionQuestionVoteTables;
    /**
     * Holds only ALTER statements and creates no table of its own.
     */
    private static final List<String> itemColumnTables;
    private static final List<String> forumUnifiedTables;
    private static final List<String> imageFrameTables;
    private static final List<String> pictionaryTables;
    private static final List<String> galleryLikeTables;
    // Every statement group, in the order the groups are listed
    private static List<? extends List<String>> allTableGroups;

    /**
     * Private, so INSTANCE stays the only object. It does no work and reads no fields.
     */
    private TableSchemas() {
    }

    static {
        // Most feature tables share this shape: an autoincrement id, organisation_id and
        // feature_id as TEXT, and a NOT NULL value column. No column is UNIQUE, so inserting the
        // same organisation and feature twice adds a second row rather than failing.
        socialFeedTable = "CREATE TABLE organisation_social_feed (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        myContactsTable = "CREATE TABLE organisation_my_contacts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        galleriesTable = "CREATE TABLE organisation_galleries (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Per-user tables add user_id, item_id and dirty. dirty is TEXT NOT NULL with no default,
        // so every insert must supply a value for it or the insert fails.
        userMyContactsTable = "CREATE TABLE organisation_user_my_contacts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // The baseTables definition of organisation_posts has no feature_id. This adds it as a
        // nullable TEXT column, so rows written before the ALTER read back NULL there. Unlike the
        // CREATE strings, this string carries its own trailing semicolon.
        postsFeatureIdColumn = "ALTER TABLE organisation_posts ADD COLUMN feature_id TEXT;";
        myContactTagsTable = "CREATE TABLE organisation_my_contact_tags (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // organisation_user_post_likes from baseTables also lacks feature_id. It is added as
        // nullable, so older like rows keep NULL until rewritten.
        userPostLikesFeatureIdColumn = "ALTER TABLE organisation_user_post_likes ADD COLUMN feature_id TEXT;";
        teamLeaderboardsTable = "CREATE TABLE organisation_team_leaderboards (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userPrivateMessageLikesTable = "CREATE TABLE organisation_user_private_messages_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Column order here is user_id before item_id, the reverse of some other per-user tables.
        // Code that reads columns by position rather than by name must follow each table's own
        // order.
        userAttendanceTelemetriesTable = "CREATE TABLE organisation_user_attendance_telemetries (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        deletedPostsTable = "CREATE TABLE organisation_deleted_posts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userRoutesTable = "CREATE TABLE organisation_user_routes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        assessmentsTable = "CREATE TABLE organisation_assessments (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        myCalendarTable = "CREATE TABLE organisation_my_calendar (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Here item_id precedes user_id, and feature_id comes before both. Compare
        // userSessionQuestionUpvotesTable, where item_id precedes feature_id.
        userAssessmentAnswersTable = "CREATE TABLE organisation_user_assessment_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // ticket_id is UNIQUE, so a second row with the same ticket_id is rejected by a plain
        // INSERT. The table has no feature_id.
        ticketsTable = "CREATE TABLE organisation_tickets (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,ticket_id TEXT NOT NULL UNIQUE,value TEXT NOT NULL)";
        // Uses assessment_id where similar tables use item_id, and has no dirty column, so inserts
        // need not supply one.
        userAssessmentQuestionsTable = "CREATE TABLE organisation_user_assessment_questions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,assessment_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Leads with author_id rather than organisation_id. Each row also requires location_id and
        // event_id, and it keeps the NOT NULL dirty column.
        ticketLogsTable = "CREATE TABLE organisation_ticket_logs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, author_id TEXT NOT NULL,organisation_id TEXT NOT NULL,ticket_id TEXT NOT NULL,location_id TEXT NOT NULL,event_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        leaderboardsTable = "CREATE TABLE organisation_leaderboards (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Keyed by author_id with no organisation_id column. author_id is not UNIQUE here, unlike
        // in the authors table, so one author can have several rows.
        authorOrganisationsTable = "CREATE TABLE author_organisations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, author_id TEXT NOT NULL,value TEXT NOT NULL)";
        surveysTable = "CREATE TABLE organisation_surveys (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userOfflineContactsTable = "CREATE TABLE organisation_user_offline_contacts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        userSurveyAnswersTable = "CREATE TABLE organisation_user_survey_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Feature-level table with no user_id. It is distinct from the per-user conversation
        // tables defined further down.
        conversationUsersTable = "CREATE TABLE organisation_conversation_users (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        presentationsTable = "CREATE TABLE organisation_presentations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Same column set as the other vote and like tables, with item_id placed before
        // feature_id.
        userSessionQuestionUpvotesTable = "CREATE TABLE organisation_user_session_question_upvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        userPresentationLikesTable = "CREATE TABLE organisation_user_presentation_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        userSessionQuestionDownvotesTable = "CREATE TABLE organisation_user_session_question_downvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        userBlogViewsTable = "CREATE TABLE organisation_user_blog_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Runs from itemColumnTables (index 55), after leaderboardGroupTables (index 14) has
        // created organisation_leaderboards. Moving it to an earlier group would make the ALTER
        // fail on a missing table.
        leaderboardsItemIdColumn = "ALTER TABLE organisation_leaderboards ADD COLUMN item_id TEXT;";
        // Adds album_id beside item_id, so each completion row must name both, and both are NOT
        // NULL.
        userVideoCompletionsTable = "CREATE TABLE organisation_user_video_completions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,album_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Depends on monthlyLeaderboardTables (index 38) having created
        // organisation_monthly_leaderboards. The new item_id is nullable, so existing rows read
        // back NULL.
        monthlyLeaderboardsItemIdColumn = "ALTER TABLE organisation_monthly_leaderboards ADD COLUMN item_id TEXT;";
        userPresentationCompletionsTable = "CREATE TABLE organisation_user_presentation_completions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        forumPostsUnifiedTable = "CREATE TABLE organisation_forum_posts_unified (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Carries slideshow_id next to item_id, both NOT NULL, in the same way album_id appears in
        // the video completions table.
        userSlideViewsTable = "CREATE TABLE organisation_user_slide_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,slideshow_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        imageFramesTable = "CREATE TABLE organisation_image_frames (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userPresentationSchedulesTable = "CREATE TABLE organisation_user_presentation_schedules (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        pictionariesTable = "CREATE TABLE organisation_pictionaries (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        lessonsTable = "CREATE TABLE organisation_lessons (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userGalleryItemLikesTable = "CREATE TABLE organisation_user_gallery_item_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        jobCategoriesTable = "CREATE TABLE organisation_job_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        jobStatesTable = "CREATE TABLE organisation_job_states (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        jobConfigurationTable = "CREATE TABLE organisation_job_configuration (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userJobCustomerRatingsTable = "CREATE TABLE organisation_user_job_customer_ratings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        userJobWorkerCallsTable = "CREATE TABLE organisation_user_job_worker_calls (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        homeScreenTable = "CREATE TABLE organisation_home_screen (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        speakersTable = "CREATE TABLE organisation_speakers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userJobLogsTable = "CREATE TABLE organisation_user_job_logs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // No feature_id column. Rows are identified by organisation_id, item_id and user_id only.
        userNotificationLikesTable = "CREATE TABLE organisation_user_notification_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        challengesTable = "CREATE TABLE organisation_challenges (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        blogsTable = "CREATE TABLE organisation_blogs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userChallengeTaskAnswersTable = "CREATE TABLE organisation_user_challenge_task_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        cataloguesTable = "CREATE TABLE organisation_catalogues (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Only organisation_id and value. Categories carry no feature_id, so every category row of
        // an organisation shares one table without a feature split.
        categoriesTable = "CREATE TABLE organisation_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,value TEXT NOT  NULL)";
        userBlogLikesTable = "CREATE TABLE organisation_user_blog_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Like the notification likes table, it has no feature_id. A favourite is tied to
        // organisation, item and user only.
        userFavouriteCompaniesTable = "CREATE TABLE organisation_user_favourite_companies (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        userDocumentDownloadsTable = "CREATE TABLE organisation_user_document_downloads (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        marketplaceHomesTable = "CREATE TABLE organisation_marketplace_homes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Has no item_id and no feature_id. Each row is keyed by organisation_id and user_id
        // alone, plus dirty.
        userPrivateMessagesTable = "CREATE TABLE organisation_user_private_messages (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // No user_id and no dirty column. Rows are keyed by organisation_id, feature_id and
        // item_id.
        jobStateJobsTable = "CREATE TABLE organisation_job_state_jobs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL)";
        // author_id is UNIQUE, so each author has at most one row here.
        authorsTable = "CREATE TABLE authors (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, author_id TEXT NOT NULL UNIQUE,value TEXT NOT NULL)";
        forumsTable = "CREATE TABLE organisation_forums (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Removes the baseTables version of organisation_connect_group_users, whose
        // organisation_id is INTEGER NOT NULL UNIQUE. Any rows stored in it are discarded.
        dropConnectGroupUsersStatement = "DROP TABLE organisation_connect_group_users";
        forumPostsTable = "CREATE TABLE organisation_forum_posts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Replacement definition in which organisation_id becomes TEXT and is no longer UNIQUE, so
        // several rows per organisation are allowed. It runs right after
        // dropConnectGroupUsersStatement in the same group.
        connectGroupUsersTable = "CREATE TABLE organisation_connect_group_users (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,organisation_id TEXT NOT NULL)";
        userPostUpvotesTable = "CREATE TABLE organisation_user_post_upvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // First definition of organisation_user_conversations, with only organisation_id, user_id
        // and value. conversationTables creates it at index 4, and conversationStateTables
        // replaces it at index 5.
        userConversationsTable = "CREATE TABLE organisation_user_conversations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL)";
        userPostDownvotesTable = "CREATE TABLE organisation_user_post_downvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Starts with value and ends with dirty, an order unlike the organisation-first tables.
        // All six data columns are NOT NULL.
        userConversationMessagesTable = "CREATE TABLE organisation_user_conversation_messages (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL,user_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,organisation_id TEXT NOT NULL,dirty TEXT NOT NULL)";
        userCommentUpvotesTable = "CREATE TABLE organisation_user_comment_upvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Dropping discards every stored conversation row. The new layout created afterwards
        // starts empty.
        dropUserConversationsStatement = "DROP TABLE organisation_user_conversations";
        userCommentDownvotesTable = "CREATE TABLE organisation_user_comment_downvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Adds item_id plus unread and muted INTEGER columns that default to 0, so an insert that
        // omits them stores 0. Like the first definition, it has no dirty column.
        userConversationsWithStateTable = "CREATE TABLE organisation_user_conversations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL,user_id TEXT NOT NULL,item_id TEXT NOT NULL,unread INTEGER DEFAULT 0,muted INTEGER DEFAULT 0,organisation_id TEXT NOT NULL)";
        userDocumentViewsTable = "CREATE TABLE organisation_user_document_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Per-user table without feature_id, keyed by organisation_id, item_id and user_id.
        userDataPointsTable = "CREATE TABLE organisation_user_data_points (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        puzzlesTable = "CREATE TABLE organisation_puzzles (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        spinWheelsTable = "CREATE TABLE organisation_spin_wheels (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userPuzzleResultsTable = "CREATE TABLE organisation_user_puzzle_results (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        userSpinwheelLeadsTable = "CREATE TABLE organisation_user_spinwheel_leads (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        userSubOrganisationsTable = "CREATE TABLE organisation_user_sub_organisations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        quizzesTable = "CREATE TABLE organisation_quizzes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        showcasesTable = "CREATE TABLE organisation_showcases (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userQuizAnswersTable = "CREATE TABLE organisation_user_quiz_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        monthlyLeaderboardsTable = "CREATE TABLE organisation_monthly_leaderboards (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        eventCalendarsTable = "CREATE TABLE organisation_event_calendars (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        myCalendarTalk = "CREATE TABLE organisation_container_my_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userEventRatingsTable = "CREATE TABLE organisation_user_event_ratings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        userAttendancesTable = "CREATE TABLE organisation_user_attendances (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Holds item_id but no user_id or dirty, so its rows are per item rather than per user.
        eventQuestionsTable = "CREATE TABLE organisation_event_questions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL)";
        userGalleryItemViewsTable = "CREATE TABLE organisation_user_gallery_item_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        userEventRsvpsTable = "CREATE TABLE organisation_user_event_rsvps (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        myNotificationsTable = "CREATE TABLE organisation_my_notifications (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userEventNotesTable = "CREATE TABLE organisation_user_event_notes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        featureStatusTable = "CREATE TABLE organisation_feature_status (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        userSlotRequestsTable = "CREATE TABLE organisation_user_slot_requests (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        userMyNotificationItemViewsTable = "CREATE TABLE organisation_user_my_notification_item_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        socialTagsTable = "CREATE TABLE organisation_social_tags (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        countdownTimersTable = "CREATE TABLE organisation_countdown_timers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Created after all statement strings and before any group. The constructor is empty, so
        // this position does not affect any value.
        INSTANCE = new TableSchemas();
        // Twenty-four CREATE statements passed inline. This group creates organisation_posts and
        // organisation_user_post_likes without feature_id, and organisation_connect_group_users
        // with a UNIQUE INTEGER organisation_id. Later groups alter or replace all three.
        baseTables = StringUtils.listOf("CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id TEXT NOT NULL UNIQUE,value TEXT NOT NULL)", "CREATE TABLE organisations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL,domain_id TEXT,organisation_id INTEGER NOT NULL UNIQUE)", "CREATE TABLE organisation_connect_group_users (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,organisation_id INTEGER NOT NULL UNIQUE)", "CREATE TABLE organisation_infos (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_connects (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_faqs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_web_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_albums (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_exhibitors (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_exhibitor_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_posts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_polls (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_sessions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_blog_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_sponsor_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_local_user_images (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,user_id TEXT NOT NULL,path TEXT NOT NULL,caption TEXT NOT NULL,identity TEXT NOT NULL,date TEXT NOT NULL,dirty TEXT NOT NULL)", "CREATE TABLE organisation_user_poll_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)", "CREATE TABLE organisation_user_session_ratings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)", "CREATE TABLE organisation_session_questions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_user_session_rsvps (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)", "CREATE TABLE organisation_user_session_notes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)", "CREATE TABLE organisation_timeline_items (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)", "CREATE TABLE organisation_user_post_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)");
        // From here on, groups reference the String fields assigned above. Java rejects reading a
        // blank static final before it is assigned, so these lines must stay below the field
        // assignments.
        speakerNotificationTables = StringUtils.listOf(speakersTable, userNotificationLikesTable);
        blogCatalogueTables = StringUtils.listOf(blogsTable, userBlogLikesTable, cataloguesTable, userDocumentDownloadsTable);
        // Statement order inside this group is required. Swapping the DROP and the CREATE would
        // try to create organisation_connect_group_users while the baseTables version still
        // exists.
        privateMessageAuthorTables = StringUtils.listOf(userPrivateMessagesTable, authorsTable, dropConnectGroupUsersStatement, connectGroupUsersTable);
        conversationTables = StringUtils.listOf(userConversationsTable, userConversationMessagesTable);
        // Same drop-then-create pattern for organisation_user_conversations, followed by
        // organisation_user_data_points, which no earlier group creates.
        conversationStateTables = StringUtils.listOf(dropUserConversationsStatement, userConversationsWithStateTable, userDataPointsTable);
        spinWheelTables = StringUtils.listOf(spinWheelsTable, userSpinwheelLeadsTable);
        unusedTables = StringUtils.emptyList();
        quizTables = StringUtils.listOf(quizzesTable, userQuizAnswersTable);
        // Five statements: two feature-level event tables, followed by three per-user event tables
        // for notes, ratings and rsvps.
        eventTables = StringUtils.listOf(eventCalendarsTable, eventQuestionsTable, userEventNotesTable, userEventRatingsTable, userEventRsvpsTable);
        // Groups one per-user table with three feature-level tables. None of them depends on
        // another, so their order within the group does not matter.
        slotSocialTables = StringUtils.listOf(userSlotRequestsTable, socialTagsTable, socialFeedTable, galleriesTable);
        // The two ALTERs depend on baseTables at index 0, while the CREATE of
        // organisation_user_private_messages_likes depends on nothing earlier.
        postAlterTables = StringUtils.listOf(postsFeatureIdColumn, userPostLikesFeatureIdColumn, userPrivateMessageLikesTable);
        // Single-statement groups use singletonListOf, and groups with several statements use
        // listOf. Both forms are elements of allTableGroups alike.
        deletedPostTables = StringUtils.singletonListOf(deletedPostsTable);
        assessmentGroupTables = StringUtils.listOf(assessmentsTable, userAssessmentAnswersTable);
        leaderboardGroupTables = StringUtils.singletonListOf(leaderboardsTable);
        questionTables = StringUtils.singletonListOf(userAssessmentQuestionsTable);
        surveyTables = StringUtils.listOf(surveysTable, userSurveyAnswersTable);
        presentationTables = StringUtils.listOf(presentationsTable, userPresentationLikesTable);
        viewCompletionTables = StringUtils.listOf(userBlogViewsTable, userVideoCompletionsTable, userPresentationCompletionsTable);
        slideViewTables = StringUtils.singletonListOf(userSlideViewsTable);
        scheduleTables = StringUtils.singletonListOf(userPresentationSchedulesTable);
        lessonTables = StringUtils.singletonListOf(lessonsTable);
        // Three feature-level job tables. The per-user job tables come in separate later groups
        // (ratings, calls, logs, state jobs).
        jobTables = StringUtils.listOf(jobCategoriesTable, jobStatesTable, jobConfigurationTable);
        jobRatingTables = StringUtils.singletonListOf(userJobCustomerRatingsTable);
        jobCallTables = StringUtils.singletonListOf(userJobWorkerCallsTable);
        homeScreenTables = StringUtils.singletonListOf(homeScreenTable);
        jobLogTables = StringUtils.singletonListOf(userJobLogsTable);
        challengeTables = StringUtils.singletonListOf(challengesTable);
        challengeAnswerTables = StringUtils.singletonListOf(userChallengeTaskAnswersTable);
        categoryTables = StringUtils.singletonListOf(categoriesTable);
        favouriteCompanyTables = StringUtils.singletonListOf(userFavouriteCompaniesTable);
        marketplaceTables = StringUtils.singletonListOf(marketplaceHomesTable);
        jobStateJobTables = StringUtils.singletonListOf(jobStateJobsTable);
        // Six statements, the largest named group after baseTables: forums, forum posts, and four
        // per-user vote tables for posts and comments.
        forumTables = StringUtils.listOf(forumsTable, forumPostsTable, userPostUpvotesTable, userPostDownvotesTable, userCommentUpvotesTable, userCommentDownvotesTable);
        documentViewTables = StringUtils.singletonListOf(userDocumentViewsTable);
        puzzleTables = StringUtils.listOf(puzzlesTable, userPuzzleResultsTable);
        subOrganisationTables = StringUtils.singletonListOf(userSubOrganisationsTable);
        showcaseTables = StringUtils.singletonListOf(showcasesTable);
        monthlyLeaderboardTables = StringUtils.singletonListOf(monthlyLeaderboardsTable);
        myEventTables = StringUtils.singletonListOf(myCalendarTalk);
        placeholderTables = StringUtils.emptyList();
        attendanceTables = StringUtils.singletonListOf(userAttendancesTable);
        galleryViewTables = StringUtils.singletonListOf(userGalleryItemViewsTable);
        // Combines two feature-level tables with the per-user view table for my-notification
        // items.
        notificationFeatureTables = StringUtils.listOf(myNotificationsTable, featureStatusTable, userMyNotificationItemViewsTable);
        countdownTables = StringUtils.singletonListOf(countdownTimersTable);
        // Pairs a feature-level contacts table with its per-user counterpart. The tags table for
        // the same feature follows as its own group.
        contactTables = StringUtils.listOf(myContactsTable, userMyContactsTable);
        contactTagTables = StringUtils.singletonListOf(myContactTagsTable);
        leaderboardTeamTables = StringUtils.singletonListOf(teamLeaderboardsTable);
        attendanceTelemetryTables = StringUtils.singletonListOf(userAttendanceTelemetriesTable);
        userRouteTables = StringUtils.singletonListOf(userRoutesTable);
        calendarTables = StringUtils.singletonListOf(myCalendarTable);
        // The authors table itself comes earlier, in privateMessageAuthorTables. This group adds
        // author_organisations and the two ticket tables.
        authorTicketTables = StringUtils.listOf(authorOrganisationsTable, ticketsTable, ticketLogsTable);
        offlineContactTables = StringUtils.singletonListOf(userOfflineContactsTable);
        conversationUserTables = StringUtils.singletonListOf(conversationUsersTable);
        sessionQuestionVoteTables = StringUtils.listOf(userSessionQuestionUpvotesTable, userSessionQuestionDownvotesTable);
        // Creates no table. It only adds item_id to two existing tables, so it depends entirely on
        // the groups that created them.
        itemColumnTables = StringUtils.listOf(leaderboardsItemIdColumn, monthlyLeaderboardsItemIdColumn);
        forumUnifiedTables = StringUtils.singletonListOf(forumPostsUnifiedTable);
        imageFrameTables = StringUtils.singletonListOf(imageFramesTable);
        pictionaryTables = StringUtils.singletonListOf(pictionariesTable);
        galleryLikeTables = StringUtils.singletonListOf(userGalleryItemLikesTable);
        // Sixty groups in execution order, at indexes 0 to 59. For example,
        // privateMessageAuthorTables at index 3 drops a table that index 0 created, and
        // galleryLikeTables sits at index 59. No CREATE here uses IF NOT EXISTS, so running a
        // group twice against the same database fails. Appending a group at the end keeps every
        // existing index, while inserting one in the middle shifts all later groups.
        allTableGroups = StringUtils.listOf(baseTables, speakerNotificationTables, blogCatalogueTables, privateMessageAuthorTables, conversationTables, conversationStateTables, spinWheelTables, unusedTables, quizTables, eventTables, slotSocialTables,
                postAlterTables, deletedPostTables, assessmentGroupTables, leaderboardGroupTables, questionTables, surveyTables, presentationTables, viewCompletionTables, slideViewTables, scheduleTables,
                lessonTables, jobTables, jobRatingTables, jobCallTables, homeScreenTables, jobLogTables, challengeTables, challengeAnswerTables, categoryTables, favouriteCompanyTables, marketplaceTables, jobStateJobTables, forumTables,
                documentViewTables, puzzleTables, subOrganisationTables, showcaseTables, monthlyLeaderboardTables, myEventTables, placeholderTables, attendanceTables, galleryViewTables, notificationFeatureTables,
                countdownTables, contactTables, contactTagTables, leaderboardTeamTables, attendanceTelemetryTables, userRouteTables, calendarTables, authorTicketTables, offlineContactTables, conversationUserTables,
                sessionQuestionVoteTables, itemColumnTables, forumUnifiedTables, imageFrameTables, pictionaryTables, galleryLikeTables);
    }

    /**
     * Returns allTableGroups itself; no copy is made here, so every call yields the same list
     * object. The cast holds at run time because each element is one of the List<String> fields
     * assembled above.
     */
    public final List<List<String>> getTableGroups() {
        // The raw (List) cast drops the wildcard type so the result fits List<List<String>>. The
        // compiler accepts it with an unchecked warning instead of an error.
        return (List) allTableGroups;
    }
}
