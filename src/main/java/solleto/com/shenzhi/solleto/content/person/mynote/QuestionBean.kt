package solleto.com.shenzhi.solleto.content.person.mynote

import solleto.com.shenzhi.solleto.content.newexam.ExamBean

/** A question page of the review screens: the same page state as the exercise's ExamBean. */
typealias QuestionBean = ExamBean
