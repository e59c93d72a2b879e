/*
 * Serializable exam question holding the subject, its type, the correct answer and the lettered
 * option items, plus answer state kept on the client. userAnswer starts as an empty string, and
 * isDone and isCorrect start false. getCorrect does not read the stored isCorrect field; it
 * compares userAnswer with Answer on every call. ItemsBean pairs one option id with its text.
 */
package com.talrolio.mobilelearningclient.bean;

import java.io.Serializable;
import java.util.List;

public class ExamQuestion  implements Serializable {

    /**
     * QuestionId : 19
     * Type : 单选题
     * Answer : A
     * Timestamp : 0
     * Subject : 上市公司审计的主要目标是（）。
     * Items : [{"Id":"A","Content":"检查会计报表的合法性，公允性。"},{"Id":"B","Content":"查明资产的安全完整。"},{"Id":"C","Content":"查明企业经营的合法。"},{"Id":"D","Content":"监督、审查注册会计师是否在审计工作中徇私。"}]
     */

    private int QuestionId;
    private String Type;
    private String Answer;
    private int Timestamp;
    private String Subject;
    private List<ItemsBean> Items;

    /**
     * Starts empty rather than null, so getCorrect can call equals before any answer is set; an
     * unanswered question compares "" with Answer.
     */
    private String userAnswer = "";
    private Boolean isDone = false;
    private Boolean isCorrect = false;

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String us) {
        userAnswer = us;
    }

    public int getQuestionId() {
        return QuestionId;
    }

    public void setQuestionId(int QuestionId) {
        this.QuestionId = QuestionId;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String Answer) {
        this.Answer = Answer;
    }

    public int getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(int Timestamp) {
        this.Timestamp = Timestamp;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String Subject) {
        this.Subject = Subject;
    }

    public List<ItemsBean> getItems() {
        return Items;
    }

    public void setItems(List<ItemsBean> Items) {
        this.Items = Items;
    }

    public Boolean getDone() {
        return isDone;
    }

    public void setDone(Boolean done) {
        isDone = done;
    }

    /**
     * Exact, case-sensitive match: with Answer "A", a userAnswer of "A" gives true, while "a" or
     * "" gives false. A null Answer also gives false, but a null passed to setUserAnswer makes
     * this call throw NullPointerException.
     */
    public Boolean getCorrect() {
        return userAnswer.equals(Answer);
    }

    public void setCorrect(Boolean correct) {
        isCorrect = correct;
    }

    public static class ItemsBean  implements Serializable {
        /**
         * Id : A
         * Content : 检查会计报表的合法性，公允性。
         */

        private String Id;
        private String Content;

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }
    }
}
