package io.aida.plato.survey

/**
 * Posted on the event bus when a chosen option moves the survey on; isFinished when that option
 * ends the survey.
 */
class PageChangedEvent(val isFinished: Boolean)
