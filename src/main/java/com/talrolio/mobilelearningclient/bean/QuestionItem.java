/*
 * Serializable answer option with an id, text and a check flag starting false; neither constructor
 * changes check.
 */
package com.talrolio.mobilelearningclient.bean;

import java.io.Serializable;

public class QuestionItem  implements Serializable {
    /**
     * Id : A
     * Content : 《高等学校会计制度》
     */

    public String Id;
    public String Content;

    public boolean check = false;

    public QuestionItem() {
    }

    public QuestionItem(String id, String value) {
        this.Id = id;
        this.Content = value;
    }
}
