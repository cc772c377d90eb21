package io.aida.plato.models

/*
 * Other names under which screens and repositories refer to the models of this package. Each
 * alias stands for the one class that holds the data (see the class for its JSON keys).
 */

typealias AssessmentAnswer = AssessmentSubmission

typealias CalendarItemList = CalendarEvents<CalendarEvent>

typealias Contact = Attendee

typealias Hashtag = Tag

typealias Hashtags = TagList

typealias LiveSession = ActivityStart

typealias Organisation = PlatoApp

/** Request errors arrive as the error messages of the failed call. */
typealias RequestError = String

typealias Slot = Meeting

typealias Team = Reward

typealias TeamList = RewardList

typealias UserField = DisplayField

typealias Users = UserList
