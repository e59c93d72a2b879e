package com.talrolio.mobilelearningclient.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionInfo implements Serializable {
	/**
	 * QuestionId : 89 Type : multi Answer : A,B,D Timestamp : 513 Subject :
	 * "《高等学校会计制度》的制定依据有（ ）。" Items : [{"Id":"A","Content":"《高等学校会计制度》"
	 * },{"Id":"B","Content":"《财政部关于企业实行内部经济核算制的暂行规定》"
	 * },{"Id":"C","Content":"现行《公司法》的有关规定"},{"Id":"D","Content"
	 * :"相关国家税收、预算、收支的规定"}]
	 */

	public int QuestionId = 89;
	public String Type = "multi";
	public String Answer = "A,B,D";
	public int Timestamp = 513;
	public String Subject = "《高等学校会计制度》的制定依据有（ ）。";
	public List<QuestionItem> Items = new ArrayList<>();

}
