/*
 * Serializable news column record: a numeric id and its display name.
 */
package com.talrolio.mobilelearningclient.bean;

import java.io.Serializable;

public class NewsColumnInfo  implements Serializable {
    public int ColumnId;//栏目id
    public String ColumnName;//栏目名称
}
