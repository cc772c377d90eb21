package io.aida.plato.services

import io.aida.plato.repository2.PollFeature
import io.aida.plato.repository2.PostManager
import io.aida.plato.repository2.QuestionFeature
import io.aida.plato.repository2.QuestionVoteFeature
import io.aida.plato.repository2.SessionRepository
import io.aida.plato.repository2.SpeakersFeature

/*
 * The live session screen names the feature repositories it hands to its section presenters as
 * services. Each name is the repository the presenters take.
 */

/** Sessions of an Agenda feature: fetch, reactions, raise and lower hand. */
typealias SessionsService = SessionRepository

/** The same sessions repository, built for the details of one session. */
typealias SessionDetailsService = SessionRepository

/** Speakers of the feature. */
typealias SessionSpeakersService = SpeakersFeature

/** Posts of the session chat. */
typealias PostsService = PostManager

/** Polls of the feature. */
typealias PollsService = PollFeature

/** Questions asked in one session. */
typealias SessionQuestionsService = QuestionFeature

/** Up-votes on the questions of one session. */
typealias SessionQuestionsUpVotesService = QuestionVoteFeature
