// Stand-in for the live UI's question states (com.baijiayun.liveuibase.toolbox.questionanswer):
// bits that a question's status combines.
package com.baijiayun.liveuibase.toolbox.questionanswer

enum class QuestionStatus(val status: Int) {
    QuestionUnReplied(1), QuestionReplied(2), QuestionUnPublished(4), QuestionPublished(8)
}
