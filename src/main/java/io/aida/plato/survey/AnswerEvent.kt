package io.aida.plato.survey

/**
 * Posted on the event bus when an answer is given on an anonymous survey page: the question and
 * the answer (an option id, or the typed text).
 */
class AnswerEvent(val questionId: String, val answer: String)
